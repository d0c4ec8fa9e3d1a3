/*
 * Lists ArticleItem entries as rows with an icon, a title and a description. getView reuses each
 * row's holder from the tag, loads the first image URL with Glide or clears the icon, then sets
 * the text. It then gives the icon new layout params sized from AppUtils.clickCount and dpToPx.
 * The last row's icon is narrower by dpToPx(8) and gets 16 px of right padding; every other row
 * resets that padding to zero.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.model.ArticleItem;
import com.selnovan.newplayer.util.AppUtils;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

    private List<ArticleItem> newsList;
    private Context context;
    private LayoutInflater inflater;

    public NewsAdapter(Context context, List<ArticleItem> items) {
        this.context = context;
        this.newsList = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Object getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ArticleItem item = newsList.get(position);
        NewsViewHolder holder;
        if (convertView == null) {
            holder = new NewsViewHolder();
            convertView = inflater.inflate(R.layout.new_frg_zixun_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.zixun_item_icon);
            holder.title = (TextView) convertView.findViewById(R.id.zixun_item_title);
            holder.description = (TextView) convertView.findViewById(R.id.zixun_item_des);
            convertView.setTag(holder);
        } else {
            holder = (NewsViewHolder) convertView.getTag();
        }
        // Only the first image URL is used. With a null or empty list, the icon is cleared.
        if (item.imageUrls != null && item.imageUrls.size() >= 1) {
            Glide.with(context).load(item.imageUrls.get(0)).error(R.drawable.fail_img).into(holder.icon);
        } else {
            Glide.with(context).load((String) null).into(holder.icon);
        }
        holder.description.setText(item.description);
        holder.title.setText(item.title);
        // True only for the final row: with 5 items, position 4 gives 5 == 4 + 1.
        if (newsList.size() == position + 1) {
            Log.i("php", "最后一个");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Height is 128 dp turned into pixels by AppUtils.dpToPx; the margins of 16 are raw
            // pixels, not dp.
            params.height = AppUtils.dpToPx(context, 128.0F);
            // Integer division first: with clickCount 1080 and dpToPx returning 24 for 8 dp, the
            // width is 360 - 24 - 50 = 286 px.
            params.width = (AppUtils.clickCount / 3 - AppUtils.dpToPx(context, 8.0F))-50;
            params.setMargins(16, 0, 16, 0);
            // Padding is set in both branches because a recycled row may last have been the final
            // one and still carry this right padding.
            holder.icon.setPadding(0,0,16,0);
            holder.icon.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.height = AppUtils.dpToPx(context, 128.0F);
            // With clickCount 1080 this gives 1080 / 3 - 50 = 310 px; with 1000 the division
            // truncates to 333, giving 283.
            params.width = AppUtils.clickCount / 3-50;
            params.setMargins(16, 0, 16, 0);
            holder.icon.setPadding(0,0,0,0);
            holder.icon.setLayoutParams(params);
        }
        return convertView;
    }

    /**
     * Caches the row's three views so a recycled row is rebound without findViewById.
     */
    class NewsViewHolder {
        ImageView icon;
        TextView title;
        TextView description;
    }
}
