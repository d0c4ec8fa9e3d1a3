/*
 * Binds PlayItems to list rows with an icon that has rounded corners, a name and a size label,
 * recycling row views through a holder in the view tag.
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
import com.selnovan.newplayer.model.PlayItem;
import com.selnovan.newplayer.util.RoundedCornersTransformation;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {
    private Context context;
    private List<PlayItem> items;
    private LayoutInflater inflater;

    public VideoListAdapter(Context c, List<PlayItem> items) {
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
        // The id is the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        VideoItemViewHolder viewHolder ;
        PlayItem videoItem = items.get(i);
        if (view == null) {
            viewHolder = new VideoItemViewHolder();
            view = inflater.inflate(R.layout.new_qpsao_item2, null);
            viewHolder.icon = (ImageView) view.findViewById(R.id.qpitem_icon);
            viewHolder.size = (TextView) view.findViewById(R.id.qpitem_size);
            viewHolder.name = (TextView) view.findViewById(R.id.qpitem_name);
            view.setTag(viewHolder);
        } else
            viewHolder = (VideoItemViewHolder) view.getTag();
        // The quality field is loaded as the image URL. RoundedCornersTransformation rounds it
        // with the value 10, and nopic2 is shown when loading fails.
        Glide.with(context).load(videoItem.quality).error(R.drawable.nopic2).transform(new RoundedCornersTransformation(context,10)).
                into(viewHolder.icon);
        viewHolder.name.setText(videoItem.title);
        // The url field is displayed in the size label.
        viewHolder.size.setText(videoItem.url);
        return view;
    }

    /**
     * Caches one row's icon, name and size views.
     */
    class VideoItemViewHolder {
        ImageView icon;
        TextView name;
        TextView size;
    }
}
