/*
 * Shows a hot-titles list built from MediaCatalog's static arrays inside a pull-to-refresh layout.
 * initData turns each cover URL, with its matching title and duration, into a Download entry for
 * HotListAdapter. Refreshing reloads nothing and only hides the spinner two seconds later through
 * the handler.
 */
package com.selnovan.newplayer.fragments;

import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.HotListAdapter;
import com.selnovan.newplayer.model.Download;
import com.selnovan.newplayer.util.MediaCatalog;

import java.util.ArrayList;
import java.util.List;

public class Hot_Frg extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private ListView listView;
    private HotListAdapter hotAdapter;
    private SwipeRefreshLayout refreshLayout;
    private List<Download> items = new ArrayList<>();

    /**
     * Returns a plain new instance; no arguments bundle is set on it.
     */
    public static Hot_Frg newInstance(String content) {
        Hot_Frg fragment = new Hot_Frg();
        return fragment;
    }

    @Override
    protected void initListener() {
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        // The loop length comes from coverUrls, so movieTitles and durations must have at least as
        // many entries, or the loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < MediaCatalog.coverUrls.length; i++) {
            Download ph = new Download();
            // Download fields carry display data here: fileName is a fixed label, path the title,
            // url the cover and progress the duration.
            ph.fileName = "新影视";
            ph.path = MediaCatalog.movieTitles[i];
            ph.url = MediaCatalog.coverUrls[i];
            ph.progress = MediaCatalog.durations[i];
            items.add(ph);
        }

        hotAdapter = new HotListAdapter(getContext(),items);
        listView.setAdapter(hotAdapter);
    }

    @Override
    protected void initView() {
        listView = (ListView) rootView.findViewById(R.id.hot_list);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.hot_refresh);
        refreshLayout.setColorSchemeResources(
                R.color.holo_blue_bright,
                R.color.holo_green_light,
                R.color.holo_orange_light,
                R.color.holo_red_light
        );
    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_hot_frg;
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ignores the message code and just stops the spinner.
            refreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void onRefresh() {
        // 123 only labels the message; the handler acts on any code once the 2000 ms delay has
        // passed.
        handler.sendEmptyMessageDelayed(123,2000);
    }
}
