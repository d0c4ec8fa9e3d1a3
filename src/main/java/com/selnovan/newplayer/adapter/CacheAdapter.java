/*
 * Lists cached play items with a thumbnail, title, size and duration, reusing row views through a
 * holder stored in each row's tag. The PlayItem fields are read in their own way here: description
 * is a local file path for the thumbnail, url is shown as the size and cover is shown as the
 * duration.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.model.PlayItem;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 缓存播放列表adapter
 */
public class CacheAdapter extends BaseAdapter {
    private Context context;
    private List<PlayItem> items;
    private LayoutInflater inflater;

    public CacheAdapter(Context context, List<PlayItem> items) {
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
        CacheViewHolder holder = null;
        PlayItem item = items.get(position);
        if (convertView == null) {
            holder = new CacheViewHolder();
            convertView = inflater.inflate(R.layout.rel_cache_frg_list_item, null);
            holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.cache_item_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.cache_item_nametxt);
            holder.timeText = (TextView) convertView.findViewById(R.id.cache_item_timetxt);
            holder.sizeText = (TextView) convertView.findViewById(R.id.cache_item_sizetxt);
            convertView.setTag(holder);
        } else {
            holder = (CacheViewHolder) convertView.getTag();
        }
        if (!TextUtils.isEmpty(item.description)) holder.icon.setImageURI(Uri.parse("file://" + item.description));
        else {
            holder.icon.setImageURI(Uri.parse("res:// /2130837658"));
        }
        holder.nameText.setText(item.title);
        // The labels are prefixed with 大小 (size) and 时长 (duration). The values are shown exactly
        // as stored, with no formatting.
        holder.sizeText.setText("大小:" + item.url);
        holder.timeText.setText("时长:" + item.cover);
        return convertView;
    }

    class CacheViewHolder {
        SimpleDraweeView icon;
        TextView nameText;
        TextView timeText;
        TextView sizeText;
    }
}
