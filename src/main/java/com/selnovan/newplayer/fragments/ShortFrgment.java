package com.selnovan.newplayer.fragments;

import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.ShortAdapter;
import com.selnovan.newplayer.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表集合fragment
 */

public class ShortFrgment extends BaseFragment {

    private ListView listView;
    private ShortAdapter adapter;
    private String title; //标题
    private AppCompatActivity activity;
    private List<Marker> items=new ArrayList<>();
    public static ShortFrgment newInstance(String title, AppCompatActivity activity) {
        ShortFrgment tfragment = new ShortFrgment();
        tfragment.activity = activity;
        tfragment.title = title;
        return tfragment;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

        // title must be non-null, so the fragment must come from newInstance. Only "搞笑" gets ten
        // blank Markers; any other title gets an empty list.
        if(title.equals("搞笑")){
            for(int i=0;i<10;i++){
                Marker model = new Marker();
                items.add(model);
            }
        }

        // Uses the activity passed to newInstance as the adapter's context.
        adapter=new ShortAdapter(activity,items);
        listView.setAdapter(adapter);

    }

    @Override
    protected void initView() {
        listView = (ListView) rootView.findViewById(R.id.short_frg_list);
    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_short_frg;
    }

}
