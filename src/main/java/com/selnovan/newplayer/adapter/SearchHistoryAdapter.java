/*
 * Shows search history strings in a list, one TextView row per entry, recycling rows through a
 * holder kept in the view tag. The last entry is centered, while every other entry is left-aligned
 * and vertically centered.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnovan.newplayer.R;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {
    private List<String> history;
    private LayoutInflater inflater;
    private Context context;

    public SearchHistoryAdapter(Context context, List<String> list) {
        this.context = context;
        this.history = list;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return history.size();
    }

    @Override
    public Object getItem(int position) {
        return history.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryHolder holder = null;
        // With no recycled row, the item layout is inflated and its label is cached in a new
        // holder stored as the tag.
        if (convertView == null) {
            holder = new HistoryHolder();
            convertView = inflater.inflate(R.layout.rel_seach_his_item, null);
            holder.label = (TextView) convertView.findViewById(R.id
                    .seach_his_item_txt);
            convertView.setTag(holder);
        } else {
            holder = (HistoryHolder) convertView.getTag();
        }

        // Gravity is set on every call because a recycled row keeps the previous row's gravity.
        // With 4 entries, positions 0 to 2 get LEFT|CENTER_VERTICAL and position 3 gets CENTER.
        if (position != (history.size()-1)) {
            holder.label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            holder.label.setGravity(Gravity.CENTER);
        }

        holder.label.setText(history.get(position));
        return convertView;
    }

    class HistoryHolder {
        TextView label;
    }
}
