/*
 * Binds VideoItem records to preview rows with a cover image, a circular topic icon, a source, a
 * publish time and a title. On each bind, one click listener carrying the row position is attached
 * to the preview image, the play icon and the share area. That listener forwards the position to a
 * PreviewListener set through setListener. The scroll callbacks required by
 * AbsListView.OnScrollListener have empty bodies.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.model.VideoItem;
import com.selnovan.newplayer.util.CircleTransformation;

import java.util.List;

public class PreviewListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    private Context context;
    private List<VideoItem> items;
    private LayoutInflater inflater;
    /**
     * Stays null until setListener is called; clicks are ignored until then.
     */
    private PreviewListener listener;

    public PreviewListAdapter(Context c, List<VideoItem> items) {
        this.context = c;
        this.items = items;
        inflater = LayoutInflater.from(c);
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PreviewViewHolder viewHolder;
        VideoItem videoItem=items.get(i);
        if (view == null) {
            viewHolder = new PreviewViewHolder();
            view = inflater.inflate(R.layout.new_frg_sp_item, null);
            viewHolder.previewImage = (ImageView) view.findViewById(R.id.sp_item_yulan_img);
            viewHolder.playIcon = (ImageView) view.findViewById(R.id.sp_item_yulanplay_img);
            viewHolder.icon = (ImageView) view.findViewById(R.id.sp_item_play_icon);
            viewHolder.playFrom = (TextView) view.findViewById(R.id.sp_item_play_from);
            viewHolder.timeText = (TextView) view.findViewById(R.id.sp_item_pl_time);
            viewHolder.shareLayout = (RelativeLayout) view.findViewById(R.id.sp_item_share_rel);
            viewHolder.titleText = (TextView) view.findViewById(R.id.sp_item_title_txt);
            view.setTag(viewHolder);
        } else
            viewHolder = (PreviewViewHolder) view.getTag();
        //加载图片
        Glide.with(context).load(videoItem.cover).error(R.drawable.nopicture).
                into(viewHolder.previewImage);
        // CircleTransformation crops the topic image to a circle, and nopic2 replaces it when
        // loading fails.
        Glide.with(context).load(videoItem.topicImg).error(R.drawable.nopic2).transform(new CircleTransformation(context)).into(viewHolder.icon);
        viewHolder.playFrom.setText(videoItem.source);
        viewHolder.timeText.setText("發佈時間:" + videoItem.publishTime);
        viewHolder.titleText.setText(videoItem.title);
        // A new listener is created on each bind because a recycled view must report its current
        // row, not the position it was first created for.
        PreviewClickListener listener = new PreviewClickListener(i);
        viewHolder.shareLayout.setOnClickListener(listener);
        viewHolder.previewImage.setOnClickListener(listener);
        viewHolder.playIcon.setOnClickListener(listener);
        return view;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    class PreviewViewHolder {
        ImageView previewImage;
        ImageView playIcon;
        ImageView icon;
        TextView playFrom;
        TextView timeText;
        RelativeLayout shareLayout;
        TextView titleText;
    }

    class PreviewClickListener implements View.OnClickListener {
        /**
         * Fixed when the listener is created; getView replaces the listener whenever the row is
         * rebound.
         */
        private int position;

        public PreviewClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {

            // The clicked view's id picks the callback: both the preview image and the play icon
            // call onPlayClick, and the share area calls onShareClick. Any other id is ignored.
            switch (view.getId()) {
                case R.id.sp_item_yulan_img:
                    if (listener != null)
                        listener.onPlayClick(position);
                    break;
                case R.id.sp_item_share_rel:
                    if (listener != null)
                        listener.onShareClick(position);
                    break;
                case R.id.sp_item_yulanplay_img:
                    if (listener != null)
                        listener.onPlayClick(position);
                    break;
                default:
                    break;
            }
        }
    }

    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }

    /**
     * Position-based callbacks; the caller looks the item up in its own list by that index.
     */
    public interface PreviewListener {
        void onShareClick(int postion);

        void onPlayClick(int position);
    }
}
