/*
 * Shows Account entries as play-history rows, each with a checkbox for selection mode. getView
 * reuses the row's holder from the tag and attaches new click and check listeners tied to the
 * position. It then styles the row for the current selectionMode and fills the icon, name and
 * last-played time. Clicks on the top menu reach OnItemActionListener.onItemClick2, and checkbox
 * changes reach onItemChecked, both with that position. With no listener set, both are dropped.
 * setSelectionMode only stores the flag, so rows change on their next bind.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.model.Account;
import com.selnovan.newplayer.util.AppUtils;

import java.util.List;

public class PlayHistoryAdapter<T> extends BaseAdapter {

    private List<Account> items;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Only read in getView; changing it shows nothing until the list rebinds its rows.
     */
    private boolean selectionMode;

    private OnItemActionListener actionListener;

    public PlayHistoryAdapter(Context context, List<Account> items) {
        this.context = context;
        this.items = items;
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
        return position;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {

        Account item = items.get(position);
        // New listener objects on each bind replace those left on the recycled row, so callbacks
        // report this bind's position rather than the row's earlier one.
        ItemClickListener listener = new ItemClickListener(position);
        ItemCheckListener checkListener = new ItemCheckListener(position);
        PlayHistoryViewHolder holder;

        if (contentView == null) {
            holder = new PlayHistoryViewHolder();
            contentView = inflater.inflate(R.layout.rel_playhis_list_item, null);

            holder.icon = (ImageView) contentView.findViewById(R.id.playhis_item_icon);
            holder.nameText = (TextView) contentView.findViewById(R.id.playhis_item_nametxt);
            holder.timeText = (TextView) contentView.findViewById(R.id.playhis_item_time);
            holder.topMenu = (RelativeLayout) contentView.findViewById(R.id.playhis_item_top_menu);
            holder.checkBox = (CheckBox) contentView.findViewById(R.id.playhis_item_check);

            contentView.setTag(holder);
        } else {
            holder = (PlayHistoryViewHolder) contentView.getTag();
        }

        holder.topMenu.setOnClickListener(listener);
        // The listener is attached before setChecked below. So when a recycled box's state differs
        // from item.loggedIn, binding it calls onItemChecked for this position.
        holder.checkBox.setOnCheckedChangeListener(checkListener);

        // Outside selection mode the box is INVISIBLE rather than GONE, so it keeps its space and
        // the row layout does not shift between modes.
        if(selectionMode){
            holder.topMenu.setBackgroundResource(R.drawable.linstroke1);
            holder.checkBox.setVisibility(View.VISIBLE);
        }else{
            holder.topMenu.setBackgroundResource(R.drawable.relshape5);
            holder.checkBox.setVisibility(View.INVISIBLE);
        }
        holder.checkBox.setChecked(item.loggedIn);
        // item.token is the model handed to Glide; a failed load shows nopicture.
        Glide.with(context)
                .load(item.token)
                .error(R.drawable.nopicture)
                .into(holder.icon);

        // A null or empty username, or the literal "-1", shows 未知; any other value is shown as is.
        if(TextUtils.isEmpty(item.username)){
            holder.nameText.setText("未知");
        }else{
            if(item.username.equals("-1")){
                holder.nameText.setText("未知");
            }else{
                holder.nameText.setText(item.username);
            }
        }

        // item.password must parse as a decimal long, or Long.valueOf throws NumberFormatException
        // (null included). The number is formatted by AppUtils.formatDuration after the "上次播放至:"
        // prefix.
        holder.timeText.setText("上次播放至:" + AppUtils.formatDuration(Long.valueOf(item.password).longValue()));

        return contentView;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Null is allowed: both inner listeners check for it before calling.
     */
    public void setActionListener(OnItemActionListener listener) {
        this.actionListener = listener;
    }

    class ItemClickListener implements View.OnClickListener {

        private int position;

        private ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (actionListener != null) {
                actionListener.onItemClick2(position);
            }
        }
    }

    class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {

        private int position;

        public ItemCheckListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Both branches forward isChecked unchanged, so checking and unchecking each give one
            // onItemChecked call.
            if (isChecked) {
                if (actionListener != null) {
                    actionListener.onItemChecked(position, isChecked);
                }
            } else {
                if (actionListener != null) {
                    actionListener.onItemChecked(position, isChecked);
                }
            }
        }
    }

    /**
     * Caches one row's views; checkBox and topMenu get new listeners on every bind.
     */
    class PlayHistoryViewHolder {
        ImageView icon;
        TextView nameText;
        TextView timeText;

        RelativeLayout topMenu;
        CheckBox checkBox;
    }

    /**
     * Row callbacks; each position is the adapter position captured when the row was last bound.
     */
    public interface OnItemActionListener {
        void onItemClick2(int position);

        void onItemChecked(int position, boolean isChecked);
    }
}
