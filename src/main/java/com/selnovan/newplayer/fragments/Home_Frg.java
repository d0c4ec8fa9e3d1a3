/*
 * Shows a home list grouped by category, built entirely from MediaCatalog's static arrays, inside
 * a pull-to-refresh layout. initData builds one list of Program entries and maps every category
 * name to that same list, then hands the map and the activity field to HomeListAdapter. Pulling to
 * refresh loads nothing; it only schedules a handler message that hides the spinner three seconds
 * later.
 */
package com.selnovan.newplayer.fragments;

import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.HomeListAdapter;
import com.selnovan.newplayer.model.Program;
import com.selnovan.newplayer.util.MediaCatalog;
import com.selnovan.newplayer.weight.HomeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Home_Frg extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private HomeListView listView;
    private HomeListAdapter adapter;
    private Map<String,List<Program>> itemsByCategory = new HashMap<>();
    private AppCompatActivity activity;

    @Override
    protected void initListener() {
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        List<Program> items2 = new ArrayList<>();
        // tagImageUrls and synopses are indexed by tags' length, so they must be at least as long.
        for (int i = 0; i < MediaCatalog.tags.length; i++) {
            Program item = new Program();
            // Program fields hold catalog values here rather than times: title gets the image URL,
            // startTime the tag and endTime the synopsis.
            item.title = MediaCatalog.tagImageUrls[i];
            item.startTime = MediaCatalog.tags[i];
            item.endTime = MediaCatalog.synopses[i];
            items2.add(item);
        }

        for (int i = 0; i < MediaCatalog.categoryNames.length; i++) {
            // Every category maps to the one list instance, so a change to it shows under every
            // category, and a repeated category name overwrites its earlier key.
            itemsByCategory.put(MediaCatalog.categoryNames[i],items2);
        }

        adapter = new HomeListAdapter(getContext(),itemsByCategory,activity);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.home_refresh);
        refreshLayout.setColorSchemeResources(
                R.color.holo_blue_bright,
                R.color.holo_green_light,
                R.color.holo_orange_light,
                R.color.holo_red_light
        );

        listView = (HomeListView) rootView.findViewById(R.id.home_list);

        // Only logs whether the fragment is attached to an activity; nothing else depends on the
        // result.
        if(getActivity() == null){
            Log.i("zxc","FragmentActivity是空");
        }else{
            Log.i("zxc","FragmentActivity存在");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_home_frg;
    }



    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message stops the refresh spinner; the message code is not checked.
            refreshLayout.setRefreshing(false);
        }
    };


    @Override
    public void onRefresh() {
        // The spinner keeps running for 3000 ms, then the handler turns it off.
        handler.sendEmptyMessageDelayed(1,3000);
    }
}
