/*
 * Shows each ArticleItem as a channel row with one icon from the first image URL and the title as
 * its label. Row views are recycled through a holder kept in the view's tag, in the same way as
 * the other list adapters.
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
import com.selnovan.newplayer.model.ArticleItem;

import java.util.List;

public class ChannelListAdapter extends BaseAdapter {
    private Context context;
    private List<ArticleItem> items;
    private LayoutInflater inflater;

    public ChannelListAdapter(Context context, List<ArticleItem> items) {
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
        // The position is used as the id, so ids are not stable if the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ChannelViewHolder viewHolder;
        ArticleItem channelItem = items.get(i);
        if (view == null) {
            viewHolder = new ChannelViewHolder();
            view = inflater.inflate(R.layout.new_frg_zb_item, null);
            viewHolder.icon = (ImageView) view.findViewById(R.id.zb_item_icon);
            viewHolder.labelText = (TextView) view.findViewById(R.id.zb_item_txt);
            view.setTag(viewHolder);
        } else
            viewHolder = (ChannelViewHolder) view.getTag();
        // A null or empty imageUrls list skips loading. Only index 0 is used.
        if (channelItem.imageUrls != null && channelItem.imageUrls.size() >= 1) {
            // On the skipped path the ImageView is not touched, so a recycled row keeps the icon
            // it showed last.
            Glide.with(context).load(channelItem.imageUrls.get(0)).error(R.drawable.fail_img).into(viewHolder.icon);
        }
        viewHolder.labelText.setText(channelItem.title);
        return view;
    }

    /**
     * Holds the icon and label of one row and is stored as the row view's tag.
     */
    class ChannelViewHolder {
        ImageView icon;
        TextView labelText;
    }
}
