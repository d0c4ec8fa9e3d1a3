/*
 * Shows the test_list_play layout and looks up its list view, with no adapter, data or listeners
 * attached to it.
 */
package com.selnovan.newplayer.activities;

import android.widget.ListView;

import com.selnovan.newplayer.R;

public class TextListPlay extends BaseActivity{
    private ListView playList;

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        playList = (ListView)findViewById(R.id.testplay_list);
    }

    @Override
    public int getLayoutId() {
        return R.layout.test_list_play;
    }
}
