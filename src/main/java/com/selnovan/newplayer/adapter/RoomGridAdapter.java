/*
 * Fills video grid cells from VideoItem entries, showing the cover image, the source, the title
 * and a formatted length. Row views are recycled through a holder kept in the view tag. Cells
 * alternate an 8dp margin between the left and the right side by position parity, the same scheme
 * the live grid uses.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.model.VideoItem;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 视频里面的布局的适配器
 */
public class RoomGridAdapter extends BaseAdapter {

    private Context context;
    private List<VideoItem> rooms;
    private LayoutInflater inflater;

    public RoomGridAdapter(Context context, List<VideoItem> rooms) {
        this.context = context;
        this.rooms = rooms;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public Object getItem(int position) {
        return rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpGridViewHolder holder = null;
        VideoItem item = rooms.get(position);
        if (convertView == null) {
            holder = new SpGridViewHolder();
            convertView = inflater.inflate(R.layout.new_secondsy_spgrid_item, null);
            holder.container = (LinearLayout) convertView.findViewById(R.id.spgrid_item_lin);
            holder.fromText = (TextView) convertView.findViewById(R.id.spgrid_item_from);
            holder.roomName = (TextView) convertView.findViewById(R.id.spgrid_item_roomname);
            holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.spgrid_item_icon);
            holder.timeText = (TextView) convertView.findViewById(R.id.spgrid_item_time);
            convertView.setTag(holder);
        } else {
            holder = (SpGridViewHolder) convertView.getTag();
        }
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) holder.container.getLayoutParams();
        // Positions 0, 2 and 4 get leftMargin 8dp and rightMargin 0, and positions 1, 3 and 5 get
        // the reverse. Both margins are set in each branch because a recycled cell may carry the
        // other parity's values, and setLayoutParams applies the changed object.
        if (position % 2 == 0) {
            llp.leftMargin = AppUtils.dpToPx(context, 8.0F);
            llp.rightMargin = 0;
            holder.container.setLayoutParams(llp);
        } else {
            llp.leftMargin = 0;
            llp.rightMargin = AppUtils.dpToPx(context, 8.0F);
            holder.container.setLayoutParams(llp);
        }
        // The cover is passed to ImageLoader without an emptiness check, unlike the live grid,
        // which skips empty covers.
        ImageLoader.loadImage(item.cover, holder.icon);
        holder.fromText.setText(item.source);
        holder.roomName.setText(item.title);
        // The numeric length is turned into display text by AppUtils.formatDuration.
        holder.timeText.setText(AppUtils.formatDuration(item.length));
        return convertView;
    }

    class SpGridViewHolder {
        SimpleDraweeView icon;
        TextView fromText;
        TextView roomName;
        TextView timeText;
        LinearLayout container;
    }
}
