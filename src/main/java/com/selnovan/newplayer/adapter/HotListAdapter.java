/*
 * Shows one row per Download from the list given at construction, inflating rel_hot_list_item only
 * for new rows and reusing child views through a holder kept in the view's tag. Download fields
 * are used as stored: url is the preview image URI, path the title text, and progress the play
 * count. The source icon and source name are the same on every row.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.model.Download;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class HotListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Download> hotItems;

    public HotListAdapter(Context context, List<Download> items) {
        this.context = context;
        // Held as passed, not copied; count, item lookup and binding all read this list directly.
        this.hotItems = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return hotItems.size();
    }

    @Override
    public Object getItem(int position) {
        return hotItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Download model = hotItems.get(position);
        HotViewHolder holder = null;
        if (convertView == null) {
            holder = new HotViewHolder();
            convertView = inflater.inflate(R.layout.rel_hot_list_item, null);
            holder.previewImage = (SimpleDraweeView) convertView.findViewById(R.id.hot_preview_icon);
            holder.fromImage = (SimpleDraweeView) convertView.findViewById(R.id.hot_from_img);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.hot_play);
            holder.titleText = (TextView) convertView.findViewById(R.id.hot_title_txt);
            holder.fromText = (TextView) convertView.findViewById(R.id.hot_from_title);
            holder.scanText = (TextView) convertView.findViewById(R.id.hot_scan_txt);
            convertView.setTag(holder);
        } else {
            holder = (HotViewHolder) convertView.getTag();
        }
        // Every bind resets the preview image, so a recycled row never shows the previous item's
        // picture.
        holder.previewImage.setImageURI(Uri.parse(model.url));
        // local resource addressed by its numeric id
        holder.fromImage.setImageURI(Uri.parse("res:// /2130837596"));
        // Progress is shown as a count in units of ten thousand plays; for example, progress 12
        // produces the text 12万次播放.
        holder.scanText.setText(model.progress+"万次播放");
        holder.fromText.setText("新影视");
        holder.titleText.setText(model.path);

        return convertView;
    }


    class HotViewHolder {
        SimpleDraweeView previewImage, fromImage;
        ImageView playIcon;
        TextView titleText, fromText, scanText;
    }
}
