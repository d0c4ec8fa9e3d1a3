/*
 * Backs a growing list of VideoItem rows, each inflated from a card layout whose holder looks up
 * thumbnail, play icon, source, time, share and title views. The list starts empty in the
 * constructor and grows through addItems, which then refreshes every row. Binding goes to the
 * holder, which reads the item at the given position from the adapter's list.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.model.VideoItem;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts empty and grows only through addItems. A row binds just the thumbnail, taken from
 * VideoItem.cover.
 */
public class NewSPRecAdp2 extends RecyclerView.Adapter{

    private Context context;
    private List<VideoItem> items;

    public NewSPRecAdp2(Context context){
        this.items=items;
        // The field gets a fresh empty list, so getItemCount returns 0 until addItems runs.
        items=new ArrayList<VideoItem>();
        this.context=context;
    }

    public NewSPRecHolder createNewSPRecHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(
                                            R.layout.new_frg_sp_item,parent,false);
        NewSPRecHolder holder=new NewSPRecHolder(view);
        // The holder is also stored as the view's tag, so code holding only the view can get it
        // back.
        view.setTag(holder);
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNewSPRecHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNewSPRecHolder((NewSPRecHolder) holder,position);
    }

    public void bindNewSPRecHolder(NewSPRecHolder holder, int position) {
        // Logs every bind, with its position, under tag adf.
        Log.i("adf","onBindViewHolder:"+position);
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class NewSPRecHolder extends RecyclerView.ViewHolder{

        SimpleDraweeView thumbnail;

        ImageView playOverlay;

        ImageView playIcon;

        TextView fromText;

        TextView timeText;

        RelativeLayout shareLayout;

        TextView titleText;

        public NewSPRecHolder(View itemView) {
            super(itemView);
            thumbnail=(SimpleDraweeView)itemView.findViewById(R.id.sp_item_yulan_img1);
            playOverlay=(ImageView)itemView.findViewById(R.id.sp_item_yulanplay_img);
            playIcon=(ImageView)itemView.findViewById(R.id.sp_item_play_icon);
            fromText=(TextView)itemView.findViewById(R.id.sp_item_play_from);
            timeText=(TextView)itemView.findViewById(R.id.sp_item_pl_time);
            shareLayout=(RelativeLayout)itemView.findViewById(R.id.sp_item_share_rel);
            titleText=(TextView)itemView.findViewById(R.id.sp_item_title_txt);
        }

        public void bind(int position){
            // Reads the outer adapter's list directly, which works because the holder is a
            // non-static inner class.
            VideoItem videoItem=items.get(position);
            // Only the thumbnail is set; the other looked-up views keep the content from the
            // layout.
            thumbnail.setImageURI(Uri.parse(videoItem.cover));
        }
    }

    public void addItems(List<VideoItem> newItems){
        Log.i("def","执行referesh");
        // Appends after the existing items, so repeated calls build up a longer list, and
        // duplicates are kept.
        items.addAll(newItems);
        // Redraws every row rather than only the inserted range.
        notifyDataSetChanged();
    }
}
