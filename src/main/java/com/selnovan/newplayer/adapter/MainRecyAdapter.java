/*
 * Shows one card per Channel, with the channel's name and icon text and up to three program tiles
 * drawn with Fresco SimpleDraweeViews rounded at the top. Binding fills the three tiles from the
 * first three programs. It also wires per-tile and "more" click handlers that report positions
 * back to an OnMainItemListener. Channels with fewer than three programs get cleared tiles and no
 * handlers. The listener can be set or replaced at any time, because the handlers read the field
 * only when clicked.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.model.Channel;
import com.selnovan.newplayer.model.Program;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class MainRecyAdapter extends RecyclerView.Adapter{

    /**
     * Held by reference and read on each bind, so the owner must notify the adapter after changing
     * it.
     */
    private List<Channel> items;
    private Context context;
    private OnMainItemListener listener;
    private LayoutInflater inflater;

    /**
     * viewType is ignored, and every row uses the same layout.
     */
    public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {

        View view=inflater.inflate(R.layout.rel_main2_list_item,parent,false);
        VideoViewHolder holder=new VideoViewHolder(view);
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder makes only VideoViewHolders.
        bindVideoViewHolder((VideoViewHolder) holder,position);
    }

    public void bindVideoViewHolder(final VideoViewHolder holder, final int position) {

        RoundingParams roundingParams=new RoundingParams();
        // Radii run top-left, top-right, bottom-right, bottom-left, so only the two top corners
        // are rounded, by 10 pixels each.
        roundingParams.setCornersRadii(10.0F,10.0F,0.0F,0.0F);
        // Each drawee view gets its own hierarchy instance, while all three share the one
        // RoundingParams.
        GenericDraweeHierarchy hierarchy1=(new GenericDraweeHierarchyBuilder(context.getResources())).build();
        hierarchy1.setRoundingParams(roundingParams);
        GenericDraweeHierarchy hierarchy2=(new GenericDraweeHierarchyBuilder(context.getResources())).build();
        hierarchy2.setRoundingParams(roundingParams);
        GenericDraweeHierarchy hierarchy3=(new GenericDraweeHierarchyBuilder(context.getResources())).build();
        hierarchy3.setRoundingParams(roundingParams);

        Channel section=items.get(position);
        List<Program> videos=section.programs;
        // Only sections with at least three programs get programs bound, and only programs 0–2
        // are shown; other rows are cleared.
        // Indexing below relies on this check.
        if(videos.size()>=3){
            holder.typeTitle.setText(section.name);
            // The second header line shows the channel's icon field as text.
            holder.typeIntro.setText(section.icon);

            holder.icon1.setHierarchy(hierarchy1);
            // The image URI is parsed from the program's title field, and the name line shows
            // startTime.
            holder.icon1.setImageURI(Uri.parse(videos.get(0).title));
            holder.name1.setText(videos.get(0).startTime);
            // endTime is shown as the intro; when it is null or empty, a fixed placeholder text is
            // shown instead.
            if(!TextUtils.isEmpty(videos.get(0).endTime))
                holder.intro1.setText(videos.get(0).endTime);
            else holder.intro1.setText("暫無相關簡介");

            holder.icon2.setHierarchy(hierarchy2);
            holder.icon2.setImageURI(Uri.parse(videos.get(1).title));
            holder.name2.setText(videos.get(1).startTime);
            if(!TextUtils.isEmpty(videos.get(1).endTime))
                holder.intro2.setText(videos.get(1).endTime);
            else holder.intro2.setText("暫無相關簡介");

            holder.icon3.setHierarchy(hierarchy3);
            holder.icon3.setImageURI(Uri.parse(videos.get(2).title));
            holder.name3.setText(videos.get(2).startTime);
            if(!TextUtils.isEmpty(videos.get(2).endTime))
                holder.intro3.setText(videos.get(2).endTime);
            else holder.intro3.setText("暫無相關簡介");

            // The first argument is the tile index, 0 to 2; the second is the channel's adapter
            // position at bind time.
            VideoClickListener video1Click=new VideoClickListener(0,position);
            VideoClickListener video2Click=new VideoClickListener(1,position);
            VideoClickListener video3Click=new VideoClickListener(2,position);
            holder.video1Layout.setOnClickListener(video1Click);
            holder.video2Layout.setOnClickListener(video2Click);
            holder.video3Layout.setOnClickListener(video3Click);
            MoreClickListener moreClick=new MoreClickListener(position);
            holder.moreButton.setOnClickListener(moreClick);
        }else{
            // The header text is still set, so the card keeps its channel name and icon text.
            holder.typeTitle.setText(section.name);
            holder.typeIntro.setText(section.icon);
            // Clearing every tile stops a recycled holder from showing the previous channel's
            // programs.
            holder.icon1.setImageURI((Uri) null);
            holder.icon2.setImageURI((Uri) null);
            holder.icon3.setImageURI((Uri) null);
            holder.name1.setText("");
            holder.name2.setText("");
            holder.name3.setText("");
            holder.intro1.setText("");
            holder.intro2.setText("");
            holder.intro3.setText("");
            // Passing null removes the old click handlers, so tapping a cleared tile or the more
            // button does nothing.
            holder.video1Layout.setOnClickListener(null);
            holder.video2Layout.setOnClickListener(null);
            holder.video3Layout.setOnClickListener(null);
            holder.moreButton.setOnClickListener(null);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public MainRecyAdapter(Context context,List<Channel> items){
        this.context=context;
        this.items=items;
        this.inflater=LayoutInflater.from(context);
    }

    class VideoViewHolder extends RecyclerView.ViewHolder{

        RelativeLayout video1Layout;
        RelativeLayout video2Layout;
        RelativeLayout video3Layout;
        TextView typeTitle;
        TextView typeIntro;
        TextView moreButton;
        SimpleDraweeView icon1;
        TextView name1;
        TextView intro1;
        SimpleDraweeView icon2;
        TextView name2;
        TextView intro2;
        SimpleDraweeView icon3;
        TextView name3;
        TextView intro3;

        public VideoViewHolder(View itemView) {
            super(itemView);
            video1Layout=(RelativeLayout)itemView.findViewById(R.id.main2_item_video1);
            video2Layout=(RelativeLayout)itemView.findViewById(R.id.main2_item_video2);
            video3Layout=(RelativeLayout)itemView.findViewById(R.id.main2_item_video3);
            typeTitle=(TextView)itemView.findViewById(R.id.main2_item_type);
            typeIntro=(TextView)itemView.findViewById(R.id.main2_item_typeintro);
            moreButton=(TextView) itemView.findViewById(R.id.main2_item_more);

            icon1=(SimpleDraweeView)itemView.findViewById(R.id.main2_item_icon1);
            name1=(TextView)itemView.findViewById(R.id.main2_item_name1);
            intro1=(TextView)itemView.findViewById(R.id.main2_item_intro1);

            icon2=(SimpleDraweeView)itemView.findViewById(R.id.main2_item_icon2);
            name2=(TextView)itemView.findViewById(R.id.main2_item_name2);
            intro2=(TextView)itemView.findViewById(R.id.main2_item_intro2);

            icon3=(SimpleDraweeView)itemView.findViewById(R.id.main2_item_icon3);
            name3=(TextView)itemView.findViewById(R.id.main2_item_name3);
            intro3=(TextView)itemView.findViewById(R.id.main2_item_intro3);

        }

    }

    /**
     * Reports which of the three tiles was tapped and in which channel.
     */
    class VideoClickListener implements View.OnClickListener{

        /*视频的id*/
        private int videoIndex;
        /*视频所在的Section的id*/
        private int sectionPosition;

        public VideoClickListener(int videoIndex,int sectionPosition){
            this.videoIndex=videoIndex;
            this.sectionPosition=sectionPosition;
        }
        @Override
        public void onClick(View v) {
            // Read at click time, so a listener set after binding still receives clicks.
            if(listener!=null)
                listener.onVideoClicked(videoIndex,sectionPosition);
        }
    }

    class MoreClickListener implements View.OnClickListener{

        int sectionPosition;

        public MoreClickListener(int sectionPosition){
            this.sectionPosition=sectionPosition;
        }
        @Override
        public void onClick(View v) {
            // Only a view with id main2_item_more triggers the callback; clicks from any other
            // view it is attached to are ignored.
            switch (v.getId()){
                case R.id.main2_item_more:
                    if(listener!=null)
                        listener.onMoreClicked(sectionPosition+1);
                    break;
                default:
                    break;
            }
        }
    }

    public void setOnMainItemListener(OnMainItemListener listener){
        this.listener=listener;
    }

    public interface OnMainItemListener{

        /**
         * Receives the channel's adapter position plus one.
         */
        void onMoreClicked(int sectionPosition);
        /**
         * videoIndex is 0, 1 or 2, and sectionPosition is the raw adapter position.
         */
        void onVideoClicked(int videoIndex,int sectionPosition);
    }
}
