package com.selnovan.newplayer.fragments;

public class Second_WZ_Frg extends BaseFragment {
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {

    }
}
