/*
 * Shows a list of plain strings as rows with one title each, recycling row views through a holder
 * stored in the view tag.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnovan.newplayer.R;

import java.util.List;

/**
 * header的适配器
 */
public class HeaderAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference, and getCount and getView read it directly. Changes to the list only show
     * after the adapter is told the data changed.
     */
    private List<String> items;
    private LayoutInflater inflater;

    public HeaderAdapter(Context context, List<String> items) {
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder = null;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.new_ys_header2_item, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.ysheader_item_title);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        holder.titleText.setText(items.get(position));
        return convertView;
    }

    class HeaderViewHolder {
        TextView titleText;
    }
}
