/*
 * Binds PlayItems to grid cells with an image, a size label, a scrolling title and a new badge.
 * GroupGridAdapter.fillGrid builds one of these adapters for each group with at most six items.
 * The badge reflects the progress value that GroupGridAdapter sets when a video is clicked.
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
import com.selnovan.newplayer.model.PlayItem;
import com.selnovan.newplayer.weight.MarqueeText;

import java.util.List;

public class VideoGridAdapter extends BaseAdapter {
    private Context context;
    private List<PlayItem> items;
    private LayoutInflater inflater;

    public VideoGridAdapter(Context context, List<PlayItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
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
        // The position is used as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GridItemViewHolder itemViewHolder;
        PlayItem collectionItem = items.get(i);
        if (view == null) {
            itemViewHolder = new GridItemViewHolder();
            view = inflater.inflate(R.layout.new_saom_griditem, null);
            itemViewHolder.icon = (ImageView) view.findViewById(R.id.saom_griditem_icon);
            itemViewHolder.size = (TextView) view.findViewById(R.id.saom_griditem_size);
            itemViewHolder.title = (MarqueeText) view.findViewById(R.id.saom_griditem_title);
            itemViewHolder.newBadge = (ImageView) view.findViewById(R.id.saom_griditem_isnew);
            view.setTag(itemViewHolder);
        } else
            itemViewHolder = (GridItemViewHolder) view.getTag();
        // The item's description field serves as the image source, and nopicture is shown if
        // loading fails.
        Glide.with(context).load(collectionItem.description).error(R.drawable.nopicture).into(itemViewHolder.icon);
        // The url field is what appears in the size label.
        itemViewHolder.size.setText(collectionItem.url);
        itemViewHolder.title.setText(collectionItem.title);
        //设置是否已看过标志
        if(collectionItem.progress==0){
            itemViewHolder.newBadge.setVisibility(View.VISIBLE);
        }else{
            itemViewHolder.newBadge.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * Caches the icon, size label, marquee title and badge of one cell.
     */
    class GridItemViewHolder {
        ImageView icon;
        TextView size;
        MarqueeText title;
        ImageView newBadge;
    }

}
