/*
 * Feeds a list of Link objects into an AdapterView, one row per link, showing its name as the
 * title and an image that Glide loads from its url. The list is kept by reference, so the owner
 * changes it in place and then refreshes the view.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.model.Link;

import java.util.List;

/**
 * 文章相关
 */
public class ArticleAdapter extends BaseAdapter {
    private Context context;
    private List<Link> items;
    private LayoutInflater inflater;

    public ArticleAdapter(Context context, List<Link> items) {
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
        ArticleViewHolder holder = new ArticleViewHolder();
        Link link = items.get(position);
        if (convertView == null) {
            holder = new ArticleViewHolder();
            convertView = inflater.inflate(R.layout.new_wxxg_item, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.wxxg_item_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.wxxg_item_icon);
            holder.line = convertView.findViewById(R.id.wxxg_item_line);
            convertView.setTag(holder);
        } else {
            holder = (ArticleViewHolder) convertView.getTag();
        }
        // If the image load fails, fail_img is shown instead. The request is started through the
        // adapter's context.
        Glide.with(context).load(link.url).error(R.drawable.fail_img).into(holder.icon);
        holder.titleText.setText(link.name);
        return convertView;
    }

    class ArticleViewHolder {
        TextView titleText;
        ImageView icon;
        View line;
    }
}
