/*
 * Feeds a RecyclerView of video entries. onCreateViewHolder delegates to createHolder, which
 * inflates new_frg_sp_item and caches its child views in a VideoHolder. onBindViewHolder delegates
 * to bindVideo, which fills that holder from the VideoItem at the same position. Cover and channel
 * images load through Glide with fallback drawables on failure, and the channel icon is cropped by
 * CircleTransformation. Each bind attaches a fresh PlayClickHandler that carries the row position
 * and reports play clicks to the OnPlayClickListener field.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.ijkplayer.widget.media.IjkVideoView;
import com.selnovan.newplayer.model.VideoItem;
import com.selnovan.newplayer.util.CircleTransformation;

import java.util.List;

public class SPRecyAdp extends RecyclerView.Adapter {
    private List<VideoItem> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Receives the adapter position of a row whose preview play button is tapped. While it is
     * null, those taps are ignored.
     */
    private OnPlayClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders here, and it builds
        // only VideoHolder.
        bindVideo((VideoHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    /**
     * The inflater is taken once from the given context and reused for every row. items is held by
     * reference, so later changes to that list show up in getItemCount and in binding.
     */
    public SPRecyAdp(Context context, List<VideoItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public VideoHolder createHolder(ViewGroup parent, int viewType) {
            // Passing parent with attachToRoot false applies the row XML's layout params while
            // leaving attachment to the RecyclerView.
            return new VideoHolder(inflater.inflate(R.layout.new_frg_sp_item,parent, false));
    }

    public void bindVideo(VideoHolder holder, int position) {
        Log.i("sdf", "onBindViewHolder:"+position);
        // position must be within items, or get throws IndexOutOfBoundsException.
        VideoItem video = items.get(position);
        //显示预览图
        Glide.with(context).load(video.cover).error(R.drawable.fail_img).into(holder
                .previewImage);
        //显示频道icon
        Glide.with(context).load(video.topicImg).error(R.drawable.logo).transform(
                new CircleTransformation(context)).into(holder.channelIcon);
        holder.sourceText.setText(video.source);
        // The publish time is shown after the fixed label 發佈時間:, with no formatting of publishTime
        // itself.
        holder.publishTimeText.setText("發佈時間:"+video.publishTime);
        holder.titleText.setText(video.title);
        //设置点击事件监听
        bindClickListeners(position, holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void bindClickListeners(int position, VideoHolder holder) {
        // One handler per bind captures this row's position and is shared by all eleven clickable
        // views. When a holder is rebound, its old handlers are replaced by ones carrying the new
        // position.
        PlayClickHandler clickHandler = new PlayClickHandler(position);
        holder.previewPlayButton.setOnClickListener(clickHandler);
        holder.playImage.setOnClickListener(clickHandler);
        holder.scaleButton.setOnClickListener(clickHandler);
        holder.commentIcon.setOnClickListener(clickHandler);
        holder.commentText.setOnClickListener(clickHandler);

        holder.likeIcon.setOnClickListener(clickHandler);
        holder.likeText.setOnClickListener(clickHandler);

        holder.favoriteIcon.setOnClickListener(clickHandler);
        holder.favoriteText.setOnClickListener(clickHandler);

        holder.shareIcon.setOnClickListener(clickHandler);
        holder.shareText.setOnClickListener(clickHandler);
    }


    /**
     * Caches the child views of one new_frg_sp_item row so binding does not repeat findViewById.
     * The player, seek bar and time views are looked up here but are not filled by bindVideo.
     */
    class VideoHolder extends RecyclerView.ViewHolder {
        ImageView previewImage;
        ImageView previewPlayButton;
        RelativeLayout previewLayout;
        RelativeLayout playLayout;
        ImageView playImage;
        ImageView scaleButton;
        IjkVideoView player;
        SeekBar seekBar;
        TextView currentTimeText;
        TextView totalTimeText;
        TextView titleText;

        /** 发布者图标 */
        ImageView channelIcon;
        /** 频道名 */
        TextView sourceText;
        /** 发布时间 */
        TextView publishTimeText;

        /** 評論Icon */
        ImageView commentIcon;
        /** 評論Text */
        TextView commentText;
        /** 喜歡Icon */
        ImageView likeIcon;
        /** 喜歡數量 */
        TextView likeText;
        /** 收藏Icon */
        ImageView favoriteIcon;
        /** 收藏數量 */
        TextView favoriteText;
        /** 分享Icon */
        ImageView shareIcon;
        /** 分享數量 */
        TextView shareText;

        public VideoHolder(View rootView) {
            super(rootView);
            titleText = (TextView) rootView.findViewById(R.id.sp_item_title_txt);
            previewImage = (ImageView) rootView.findViewById(R.id.sp_item_yulan_img);
            previewPlayButton = (ImageView) rootView.findViewById(R.id.sp_item_yulanplay_img);
            previewLayout = (RelativeLayout) rootView.findViewById(R.id.sp_item_yulan_rel);
            playLayout = (RelativeLayout) rootView.findViewById(R.id.sp_item_play_rel);
            playImage = (ImageView) rootView.findViewById(R.id.sp_item_play_img);
            scaleButton = (ImageView) rootView.findViewById(R.id.sp_item_scale_img);
            player = (IjkVideoView) rootView.findViewById(R.id.sp_item_play_view);
            seekBar = (SeekBar) rootView.findViewById(R.id.sp_item_seekbar);
            currentTimeText = (TextView) rootView.findViewById(R.id.sp_item_curtime_txt);
            totalTimeText = (TextView) rootView.findViewById(R.id.sp_item_totaltime_txt);

            commentIcon = (ImageView) rootView.findViewById(R.id.sp_item_pl_img);
            commentText = (TextView) rootView.findViewById(R.id.sp_item_pl_txt);
            likeIcon = (ImageView) rootView.findViewById(R.id.sp_item_like_img);
            likeText = (TextView) rootView.findViewById(R.id.sp_item_like_txt);
            favoriteIcon = (ImageView) rootView.findViewById(R.id.sp_item_sc_img);
            favoriteText = (TextView) rootView.findViewById(R.id.sp_item_sc_txt);
            shareIcon = (ImageView) rootView.findViewById(R.id.sp_item_share_img);
            shareText = (TextView) rootView.findViewById(R.id.sp_item_share_txt);
            publishTimeText = (TextView) rootView.findViewById(R.id.sp_item_pl_time);
            sourceText = (TextView) rootView.findViewById(R.id.sp_item_play_from);
            channelIcon = (ImageView) rootView.findViewById(R.id.sp_item_play_icon);
        }
    }

    /**
     * Called with the adapter position of the row whose preview play button was tapped.
     */
    public interface OnPlayClickListener {
        void onPlayClick(int position);
    }

    class PlayClickHandler implements View.OnClickListener {
        private int position;
        public PlayClickHandler(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            // Only the preview play button's id is handled. Taps on the other ten views that share
            // this handler match no case and do nothing.
            switch (v.getId()) {
                case R.id.sp_item_yulanplay_img:
                    if (listener != null) {
                        listener.onPlayClick(position);
                    }
                    break;
            }

        }
    }

}
