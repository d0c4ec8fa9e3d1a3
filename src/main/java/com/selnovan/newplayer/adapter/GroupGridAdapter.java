/*
 * Renders groups of videos, each with a keyword title, an icon loaded from the group's page value,
 * a nested grid of at most six PlayItems and a more button. Clicks go to an OnVideoActionListener
 * set through setListener; while none is set, clicks do nothing. Clicking a video sets that
 * PlayItem's progress to 1 and calls notifyDataSetChanged. The redraw rebuilds the nested
 * VideoGridAdapter, which hides the new badge for any nonzero progress. The PlayItem objects are
 * shared state between this adapter and the grids it creates.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.model.Collection2;
import com.selnovan.newplayer.model.PlayItem;
import com.selnovan.newplayer.weight.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class GroupGridAdapter extends BaseAdapter {
    private Context context;
    private List<Collection2> items;
    private LayoutInflater inflater;
    /**
     * Null until setListener is called; each handler checks it before calling out.
     */
    private OnVideoActionListener listener;

    public GroupGridAdapter(Context c, List<Collection2> items) {
        this.items = items;
        this.context = c;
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
        GroupViewHolder viewHolder;
        final Collection2 collection = items.get(i);
        if (view == null) {
            viewHolder = new GroupViewHolder();
            view = inflater.inflate(R.layout.new_saom_item, null);
            viewHolder.icon = (ImageView) view.findViewById(R.id.saom_item_icon);
            viewHolder.title = (TextView) view.findViewById(R.id.saom_item_txt);
            viewHolder.gridView = (MyGridView) view.findViewById(R.id.saom_item_grid);
            viewHolder.moreButton = (ImageView) view.findViewById(R.id.saom_item_more);
            view.setTag(viewHolder);
        } else
            viewHolder = (GroupViewHolder) view.getTag();
        viewHolder.title.setText(collection.keyword);
        if (collection.results.size() > 6) {
            viewHolder.moreButton.setVisibility(View.VISIBLE);
        }else{
            viewHolder.moreButton.setVisibility(View.VISIBLE);
        }
        // The group's page field is passed to Glide as the image source for the icon.
        Glide.with(context).load(collection.page).into(viewHolder.icon);
        // Each bind creates a fresh grid adapter, so the grid always reflects the current results,
        // including progress changes.
        fillGrid(collection.results, viewHolder.gridView);
        //点击视频列表
        viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view1, int j, long l) {
                if (listener != null) {
                    PlayItem item = collection.results.get(j);
                    // progress 1 marks the video as seen; notifying first lets the redraw hide its
                    // new badge before the listener runs.
                    item.progress = 1;
                    notifyDataSetChanged();
                    // The item's quality field is passed as the url argument, alongside its title.
                    listener.onVideoClick(item.quality, item.title);
                }
            }
        });
        viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The group's sortOrder is handed to the listener as the sort value.
                    listener.onMoreClick(collection.sortOrder);
                }
            }
        });
        return view;
    }

    /**
     * 拿6个视频填充Grid
     */
    private void fillGrid(List<PlayItem> totalItems, MyGridView gridView) {
        // Copies into a new list so the grid never holds more than six items: 10 results give the
        // first 6, and 4 results give all 4.
        List<PlayItem> tempItems = new ArrayList<>();
        Log.i("vvc", "videoinfo:" + totalItems.size());
        if (totalItems.size() >= 6) {
            for (int i = 0; i < 6; i++) {
                tempItems.add(totalItems.get(i));
            }
        } else {
            tempItems.addAll(totalItems);
        }
        gridView.setAdapter(new VideoGridAdapter(context, tempItems));
    }

    public void setListener(OnVideoActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for a group row: onMoreClick receives the group's sort value, and onVideoClick
     * receives a video's link and title.
     */
    public interface OnVideoActionListener {

        void onMoreClick(String sort);

        void onVideoClick(String url, String title);
    }

    /**
     * Caches one group row's icon, title, nested grid and more button.
     */
    class GroupViewHolder {
        ImageView icon;
        TextView title;
        MyGridView gridView;
        ImageView moreButton;
    }
}
