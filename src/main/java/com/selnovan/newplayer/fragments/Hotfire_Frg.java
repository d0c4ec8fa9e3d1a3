/*
 * Fragment with no view, data or listener setup of its own. Each time it becomes visible,
 * setUserVisibleHint logs and calls lazyLoadData, which runs the base class's version and logs
 * again.
 */
package com.selnovan.newplayer.fragments;

import android.util.Log;

import com.selnovan.newplayer.R;

public class Hotfire_Frg extends BaseFragment {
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
        return R.layout.rel_hot2_frg;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("zxc","HotFire:setUserVisibleHint:子加载"+isVisibleToUser);
        // Reads back the value that super just stored, so the load runs again on every switch to
        // visible.
        if(getUserVisibleHint()){
            Log.i("zxc","HotFire:真是加载数据:子加载");
            lazyLoadData();
        }
    }

    /*加载数据方法*/
    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();
        Log.i("zxc","HotFire:lazyLoadData子加载");
    }
}
