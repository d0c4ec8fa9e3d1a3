/*
 * Shows albums as rows, each with the album name and four tiles built from the album's first four
 * songs. getView reuses the row's holder from the view tag. For each of songs 0 to 3, Glide loads
 * the song's imageUrl, with fail_img on error, and the title and viewer count go into that tile's
 * text views. Because rows are recycled, the else branch also writes every field, so a row that
 * last showed a full album keeps none of its content.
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
import com.selnovan.newplayer.model.Album;

import java.util.List;

public class HotLiveAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Read on each getView; each Album's songs list must be non-null, since getView calls size()
     * on it with no check.
     */
    private List<Album> items;
    private Context context;

    public HotLiveAdapter(Context context, List<Album> rooms) {
        this.context = context;
        this.items = rooms;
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
        // Ids are positions, so they shift when albums are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Looked up before the holder so both branches below can use it; an out-of-range position
        // throws from the List here.
        Album info = items.get(position);
        HotViewHolder holder;
        // A null convertView means a new row: the fourteen views are looked up once and kept in
        // the holder, so later binds of this row skip findViewById.
        if (convertView == null) {
            holder = new HotViewHolder();
            convertView = inflater.inflate(R.layout.new_frg_zb_hotitem, null);
            holder.typeLabel = (TextView) convertView.findViewById(R.id.zbhot_item_type);
            holder.moreLabel = (TextView) convertView.findViewById(R.id.zbhot_item_more);
            holder.image1 = (ImageView) convertView.findViewById(R.id.zbhot_item_img1);
            holder.title1 = (TextView) convertView.findViewById(R.id.zbhot_item_title1);
            holder.count1 = (TextView) convertView.findViewById(R.id.zbhot_item_nunm1);
            holder.image2 = (ImageView) convertView.findViewById(R.id.zbhot_item_img2);
            holder.title2 = (TextView) convertView.findViewById(R.id.zbhot_item_title2);
            holder.count2 = (TextView) convertView.findViewById(R.id.zbhot_item_nunm2);
            holder.image3 = (ImageView) convertView.findViewById(R.id.zbhot_item_img3);
            holder.title3 = (TextView) convertView.findViewById(R.id.zbhot_item_title3);
            holder.count3 = (TextView) convertView.findViewById(R.id.zbhot_item_nunm3);
            holder.image4 = (ImageView) convertView.findViewById(R.id.zbhot_item_img4);
            holder.title4 = (TextView) convertView.findViewById(R.id.zbhot_item_title4);
            holder.count4 = (TextView) convertView.findViewById(R.id.zbhot_item_nunm4);
            convertView.setTag(holder);
        } else {
            holder = (HotViewHolder) convertView.getTag();
        }
        // An album with fewer than four songs shows nothing: its name and tiles are cleared. Songs
        // after index 3 are never shown.
        if(info.songs.size()>=4){
            holder.typeLabel.setText(info.name);
            // Each tile repeats the same three steps for one song index; a song with viewerCount
            // 1200 shows "1200人觀看" in its count label.
            Glide.with(context).load(info.songs.get(0).imageUrl).error(R.drawable.fail_img).into(holder.image1);
            holder.title1.setText(info.songs.get(0).title);
            holder.count1.setText(info.songs.get(0).viewerCount + "人觀看");
            Glide.with(context).load(info.songs.get(1).imageUrl).error(R.drawable.fail_img).into(holder.image2);
            holder.title2.setText(info.songs.get(1).title);
            holder.count2.setText(info.songs.get(1).viewerCount + "人觀看");
            Glide.with(context).load(info.songs.get(2).imageUrl).error(R.drawable.fail_img).into(holder.image3);
            holder.title3.setText(info.songs.get(2).title);
            holder.count3.setText(info.songs.get(2).viewerCount + "人觀看");
            Glide.with(context).load(info.songs.get(3).imageUrl).error(R.drawable.fail_img).into(holder.image4);
            holder.title4.setText(info.songs.get(3).title);
            holder.count4.setText(info.songs.get(3).viewerCount + "人觀看");
        } else {
            holder.typeLabel.setText("");
            // A null model makes Glide clear the view, so a recycled row drops the image it showed
            // for an earlier album instead of keeping it beside empty text.
            Glide.with(context).load((String) null).into(holder.image1);
            holder.title1.setText("");
            holder.count1.setText("");
            Glide.with(context).load((String) null).into(holder.image2);
            holder.title2.setText("");
            holder.count2.setText("");
            Glide.with(context).load((String) null).into(holder.image3);
            holder.title3.setText("");
            holder.count3.setText("");
            Glide.with(context).load((String) null).into(holder.image4);
            holder.title4.setText("");
            holder.count4.setText("");
        }

        return convertView;
    }

    /**
     * Caches one row's views so a recycled row is rebound without searching its hierarchy again.
     */
    class HotViewHolder {
        TextView typeLabel;
        TextView moreLabel;
        ImageView image1;
        TextView title1;
        TextView count1;
        ImageView image2;
        TextView title2;
        TextView count2;
        ImageView image3;
        TextView title3;
        TextView count3;
        ImageView image4;
        TextView title4;
        TextView count4;
    }
}
