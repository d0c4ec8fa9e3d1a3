/*
 * Lists PlayItem entries for a sticky-header list, grouping rows by each item's index field and
 * showing a checkbox per row while editMode is on. getView and getHeaderView inflate only when
 * handed no reusable view and keep child views in a tag holder. getHeaderId returns the same index
 * that getHeaderView turns into header text. Checkbox changes reach an optional
 * OnItemCheckedListener through a CheckListener built for each row bind. PlayItem fields are used
 * as stored: quality is the icon source, url the size text, title the name, duration the modified
 * time, and a progress of zero marks an item as new.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.model.PlayItem;
import com.selnovan.newplayer.stickylistheaders.StickyListHeadersAdapter;
import com.selnovan.newplayer.util.AppUtils;

import java.util.List;

public class LocalDetailAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * Public flag read only in getView, so changing it affects rows only when they are next bound.
     */
    public boolean editMode=false;
    private Context context;
    private LayoutInflater inflater;
    private List<PlayItem> files;
    private OnItemCheckedListener listener;

    public LocalDetailAdapter(Context context, List<PlayItem> files) {
        this.context = context;
        this.files = files;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new listener is built on every bind, capturing this call's position so a recycled
        // checkbox reports the row it now shows.
        CheckListener mListener=new CheckListener(position);
        PlayItem model = files.get(position);
        LocalFileViewHolder holder = null;
        if (convertView == null) {
            holder = new LocalFileViewHolder();
            convertView = inflater.inflate(R.layout.new_localdetail_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.localdetail_item_icon);
            holder.sizeText = (TextView) convertView.findViewById(R.id.localdetail_item_sizetxt);
            holder.nameText = (TextView) convertView.findViewById(R.id.localdetail_item_nametxt);
            holder.timeText = (TextView) convertView.findViewById(R.id.localdetail_item_timetxt);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.localdetail_item_check);
            holder.newBadge = (ImageView) convertView.findViewById(R.id.localdetail_item_isnew);
            convertView.setTag(holder);
        } else {
            holder = (LocalFileViewHolder) convertView.getTag();
        }

        // The listener is set before setChecked. If a recycled box's old state differs from
        // model.selected, setChecked fires onItemChecked for this position with model.selected.
        holder.checkBox.setOnCheckedChangeListener(mListener);
        holder.checkBox.setChecked(model.selected);
        // Visibility is set on both branches so a recycled row never keeps the other mode's state.
        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // Loads the icon from the item's quality field and falls back to nopicture when the load
        // fails.
        Glide.with(context).load(model.quality).error(R.drawable.nopicture).into(holder.icon);
        // INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift between
        // new and seen items.
        if(model.progress==0){
            holder.newBadge.setVisibility(View.VISIBLE);
        }else{
            holder.newBadge.setVisibility(View.INVISIBLE);
        }

        holder.sizeText.setText(model.url);
        holder.nameText.setText(model.title);
        holder.timeText.setText("修改时间:"+AppUtils.formatDateTime(model.duration));
        return convertView;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The header is built from the item at the given row position, so its text depends on that
        // row's index value.
        PlayItem model = files.get(position);
        HeaderViewHolder holder = null;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.new_localdetail_itemheader, parent, false);
            holder.headerText = (TextView) convertView.findViewById(R.id.localdetail_header_txt);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // group ids: 1236 = today, 1237 = within a week, anything else = older
        if (model.index==1236){
            holder.headerText.setText("今天");
        }else if(model.index==1237){
            holder.headerText.setText("一周以内");
        }else{
            holder.headerText.setText("一周以前");
        }
        return convertView;
    }


    /**
     * Returns the item's index, the same value getHeaderView maps to one of three header texts.
     */
    @Override
    public long getHeaderId(int i) {
        return files.get(i).index;
    }

    /**
     * The listener may stay null; CheckListener checks for null before each call.
     */
    public void setListener(OnItemCheckedListener listener) {
        this.listener = listener;
    }

    public interface OnItemCheckedListener {
        public void onItemChecked(int position, boolean check);
    }

    class HeaderViewHolder {
        TextView headerText;
    }

    class LocalFileViewHolder {
        ImageView newBadge, icon;
        TextView sizeText, nameText, timeText;
        CheckBox checkBox;
    }

    /**
     * Both branches make the same call, passing the position captured when this listener was built
     * and the new checked state.
     */
    class CheckListener implements CompoundButton.OnCheckedChangeListener {
        private int position;

        public CheckListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
            if (check) {
                if (listener != null) {
                    listener.onItemChecked(position, check);
                }
            } else {
                if (listener != null) {
                    listener.onItemChecked(position, check);
                }
            }
        }
    }
}
