/*
 * Lists Marker items in a ListView, inflating the rel_short_frg_item row layout for each new row
 * and handing back recycled rows as they come.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.model.Marker;

import java.util.List;

/**
 * One short-video row per Marker.
 */
public class ShortAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Marker> items;

    public ShortAdapter(Context context, List<Marker> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is returned as it is; a new row is inflated without attaching it,
        // because the list adds it itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rel_short_frg_item, parent, false);
        }
        return convertView;
    }
}
