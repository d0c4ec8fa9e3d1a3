/*
 * Inflates the new_zbdetail_frg layout and does nothing else: newInstance attaches an argument
 * bundle, and onViewCreated adds no behaviour.
 */
package com.selnovan.newplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnovan.newplayer.R;

public class Tesst_Frg extends Fragment {

    /**
     * The bundle holds no values, so getArguments returns an empty bundle rather than null.
     */
    public static Tesst_Frg newInstance(){
        Bundle bundle = new Bundle();
        Tesst_Frg frg = new Tesst_Frg();
        frg.setArguments(bundle);
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_zbdetail_frg,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }
}
