/*
 * Supplies list rows for a BaseAdapter-backed list, one row per string in items. Each row is built
 * from the rel_cache_btlist_item layout, and its views are cached in a holder. getView reuses a
 * recycled row through the holder stored in the view tag and sets only the icon.
 */
package com.selnovan.newplayer.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class BtCacheAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> items;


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

    public BtCacheAdapter(){
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BtCacheHolder holder = null;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // four child views are looked up once and kept in a new holder.
        if (convertView == null) {
            holder = new BtCacheHolder();

            convertView = inflater.inflate(R.layout.rel_cache_btlist_item, null);
            holder.icon = (SimpleDraweeView) convertView.findViewById(R.id
                    .btcache_item_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id
                    .btcache_item_nametxt);
            holder.timeText = (TextView) convertView.findViewById(R.id
                    .btcache_item_timetxt);
            holder.sizeText = (TextView) convertView.findViewById(R.id
                    .btcache_item_sizetxt);

            // The holder is stored in the view's tag so a recycled row can skip the findViewById
            // lookups on later calls.
            convertView.setTag(holder);
        } else {
            holder = (BtCacheHolder) convertView.getTag();
        }


        // The icon gets the same fixed URI string for every position. The name, time and size
        // texts are not set here.
        holder.icon.setImageURI(Uri.parse("res:// /2130837658"));

        return convertView;
    }



    class BtCacheHolder {
        SimpleDraweeView icon;
        TextView nameText;
        TextView sizeText;
        TextView timeText;
    }
}
