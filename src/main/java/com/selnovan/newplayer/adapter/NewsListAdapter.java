/*
 * Binds ArticleItem records to news rows showing one icon, a description, like and comment counts
 * and a publish time. Row views are recycled through a holder in the view tag, and each bind
 * resets the icon and the time visibility so that no recycled state leaks between rows.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.model.ArticleItem;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {
    private Context context;
    private List<ArticleItem> items;
    private LayoutInflater inflater;

    public NewsListAdapter(Context context, List<ArticleItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, which is not stable across list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        NewsViewHolder viewHolder;
        ArticleItem newsItem = items.get(i);
        if (view == null) {
            viewHolder = new NewsViewHolder();
            view = inflater.inflate(R.layout.new_frg_ys_item, null);
            viewHolder.icon = (ImageView) view.findViewById(R.id.ys_item_icon);
            viewHolder.desText = (TextView) view.findViewById(R.id.ys_item_des);
            viewHolder.commentText = (TextView) view.findViewById(R.id.ys_item_pltxt);
            viewHolder.likeText = (TextView) view.findViewById(R.id.ys_item_liketxt);
            viewHolder.timeText = (TextView) view.findViewById(R.id.ys_item_shijian);
            view.setTag(viewHolder);
        } else viewHolder = (NewsViewHolder) view.getTag();
        //添加数据
        if (newsItem.imageUrls != null && newsItem.imageUrls.size() >= 1) {
            // Only the first URL is used; fail_img is shown if loading fails.
            Glide.with(context).load(newsItem.imageUrls.get(0)).error(R.drawable.fail_img).into(viewHolder.icon);
        } else {
            // Loading null clears any icon left in a recycled row.
            Glide.with(context).load((String) null).into(viewHolder.icon);
        }
        // TextUtils.isEmpty is true for both null and "", and either case hides the time row. Both
        // branches are needed so that a recycled row becomes visible again.
        if (TextUtils.isEmpty(newsItem.time)) {
            viewHolder.timeText.setVisibility(View.GONE);
        } else {
            viewHolder.timeText.setVisibility(View.VISIBLE);
        }
        Log.i("sdf","des:"+newsItem.description);
        viewHolder.desText.setText(newsItem.description);
        viewHolder.likeText.setText(newsItem.likeCount);
        viewHolder.commentText.setText(newsItem.commentCount);
        // The text is set even when the view is hidden, so an empty time yields only the prefix,
        // which is not visible.
        viewHolder.timeText.setText("發佈時間:" + newsItem.time);
        return view;
    }

    /**
     * Caches the icon and four text views of one news row.
     */
    class NewsViewHolder {
        ImageView icon;
        TextView desText;
        TextView commentText;
        TextView likeText;
        TextView timeText;
    }
}
