/*
 * Shows a list of image URLs as grid cells, one per URL. getView reuses a recycled cell through
 * the holder in its tag. It has Glide load the URL at that position through a
 * CircleTransformation, and shows nopicture if the load fails.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.util.CircleTransformation;

import java.util.List;

public class AnimeGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Kept by reference, not copied, and read on every getCount and getView call, so edits the
     * caller makes appear once the grid rebinds.
     */
    private List<String> urls;

    public AnimeGridAdapter(Context context, List<String> urls){
        this.context = context;
        this.urls = urls;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it names a slot, not a particular URL.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AnimeViewHolder holder;

        if(convertView == null){
            holder = new AnimeViewHolder();
            convertView = inflater.inflate(R.layout.test_gridanime_item,null);
            holder.image = (ImageView) convertView.findViewById(R.id.test_gird_item);

            convertView.setTag(holder);
        }else{
            holder = (AnimeViewHolder) convertView.getTag();
        }
        // Glide's into replaces any load still pending on this ImageView from its previous
        // position, so a fast-recycled cell ends with this position's image.
        Glide.with(context)
                .load(urls.get(position))
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransformation(context)})
                .error(R.drawable.nopicture)
                .into(holder.image);
        return convertView;
    }

    class AnimeViewHolder{
        ImageView image;
    }
}
