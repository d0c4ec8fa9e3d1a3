/*
 * Lists Program search results, one rel_seach_detail_item row per entry, reusing rows through a
 * holder kept in the view tag. On each call, getView creates an ItemClickHandler bound to the row
 * position and attaches it to the row container. A click then reports that Program's index and
 * title to the OnItemClickListener set through setOnItemClickListener. The row icon loads through
 * Glide with a fallback drawable.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.model.Program;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Program> items;
    private Context context;

    public SearchResultAdapter(Context context, List<Program> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        // A new handler is made on every call, even for a recycled row, so the container's
        // listener carries the current position rather than the one it was first built for.
        ItemClickHandler handler = new ItemClickHandler(position);

        Program item = items.get(position);

        if (convertView == null) {
            holder = new ItemHolder();

            convertView = inflater.inflate(R.layout.rel_seach_detail_item,
                    null);
            holder.icon = (ImageView)
                    convertView.findViewById(R.id.seach_item_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id
                    .seach_item_nametxt);
            holder.actorText = (TextView) convertView.findViewById(R.id
                    .seach_item_actortxt);
            holder.timeText = (TextView) convertView.findViewById(R.id
                    .seach_item_timetxt);
            holder.container = (LinearLayout) convertView.findViewById(R.id
                    .seach_item_lin);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        holder.container.setOnClickListener(handler);
        // item.title is the argument passed to the Glide chain for this row's icon.
        Glide.with(context).load(item.title).error(R.drawable.fail_img).into(holder.icon);

        // Only the name text is filled, and it takes startTime. The actor and time texts are not
        // set by this method.
        holder.nameText.setText(item.startTime);


        return convertView;
    }

    class ItemHolder {
        ImageView icon;
        TextView nameText;
        TextView actorText;
        TextView timeText;
        LinearLayout container;
    }

    /**
     * 点击条目事件监听类
     */
    class ItemClickHandler implements View.OnClickListener {
        private int position;

        public ItemClickHandler(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The listener is read at click time, so one set after the rows were built still
            // receives clicks. With none set, clicks are dropped.
            if (itemListener != null) {
                // The Program is looked up again by position when the click arrives, so the list
                // must still hold an entry at that position then.
                itemListener.onItemClick(items.get(position).index, items.get
                        (position).title);
            }
        }
    }

    private OnItemClickListener itemListener;

    public interface OnItemClickListener {
        void onItemClick(int index, String title);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemListener = listener;
    }
}
