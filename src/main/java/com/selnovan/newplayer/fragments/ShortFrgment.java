/*
 * Shows a list of Marker items for one titled section, created through newInstance with a title
 * and a host activity. The title is also stored in the fragment's arguments, so initData can
 * recover it after the fragment is recreated; a missing activity is replaced by getActivity().
 * Only one title gets placeholder entries. initView finds the list view before initData attaches
 * the ShortAdapter.
 */
package com.selnovan.newplayer.fragments;

import android.os.Bundle;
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
    /**
     * Held only in this field, not in the arguments, so it is null after recreation, and initData
     * then falls back to getActivity().
     */
    private AppCompatActivity activity;
    private List<Marker> items=new ArrayList<>();
    public static ShortFrgment newInstance(String title, AppCompatActivity activity) {
        ShortFrgment tfragment = new ShortFrgment();
        tfragment.activity = activity;
        tfragment.title = title;
        Bundle args = new Bundle();
        args.putString("title", title);
        tfragment.setArguments(args);
        return tfragment;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

        // title comes from newInstance or, when the fragment is recreated, from its arguments. Only
        // "搞笑" gets ten blank Markers; any other title gets an empty list.
        if (title == null && getArguments() != null) {
            title = getArguments().getString("title");
        }
        if (activity == null) {
            activity = (AppCompatActivity) getActivity();
        }
        // title.equals throws NullPointerException if neither newInstance nor the arguments
        // supplied a title.
        if(title.equals("搞笑")){
            for(int i=0;i<10;i++){
                Marker model = new Marker();
                items.add(model);
            }
        }

        // Uses the host activity as the adapter's context.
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
