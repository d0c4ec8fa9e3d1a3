/*
 * Empty fragment that returns layout id 0 and leaves its view, data and listener hooks empty.
 */
package com.selnovan.newplayer.fragments;

public class Second_WZ_Frg extends BaseFragment {
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }
}
