/*
 * Fragment that only supplies the rel_test_view layout; its view, data and listener hooks do
 * nothing.
 */
package com.selnovan.newplayer.fragments;

import com.selnovan.newplayer.R;

public class Down_Frg extends BaseFragment2 {
    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_test_view;
    }
}
