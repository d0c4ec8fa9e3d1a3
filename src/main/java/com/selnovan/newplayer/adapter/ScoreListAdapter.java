/*
 * Binds VideoItem records to rows showing a cover image in a SimpleDraweeView, a title, a score
 * and a download count. The cover goes through the ImageLoader helper. The score and the count are
 * drawn from AppUtils.randomInt each time a row is bound, rather than read from the item.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.model.VideoItem;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ScoreListAdapter extends BaseAdapter {
    private Context context;
    private List<VideoItem> items;
    private LayoutInflater inflater;

    public ScoreListAdapter(Context c, List<VideoItem> items) {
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
        // The position is returned as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ScoreViewHolder viewHolder;
        VideoItem videoItem = items.get(i);
        if (view == null) {
            viewHolder = new ScoreViewHolder();
            view = inflater.inflate(R.layout.new_shouyezxitem2_view, null);
            viewHolder.icon = (SimpleDraweeView) view.findViewById(R.id.shouye_zx_item_icon2);
            viewHolder.scoreText = (TextView) view.findViewById(R.id.shouye_zx_item_pinfen2);
            viewHolder.titleText = (TextView) view.findViewById(R.id.shouye_zx_item_title2);
            viewHolder.downloadText = (TextView) view.findViewById(R.id.shouye_zx_item_xiazai2);
            view.setTag(viewHolder);
        } else
            viewHolder = (ScoreViewHolder) view.getTag();
        //加载各种数据
        ImageLoader.loadImage(videoItem.cover, viewHolder.icon);
        viewHolder.titleText.setText(videoItem.title);
        // The values are regenerated on every getView call, so a row scrolled away and back can
        // show a different score and download count.
        int score=AppUtils.randomInt(6,10);
        int downloadCount=AppUtils.randomInt(600,10000);
        // Each number is joined with fixed suffix text before display.
        viewHolder.scoreText.setText(score+"分");
        viewHolder.downloadText.setText(downloadCount+"次下载");
        return view;
    }

    /**
     * Caches the drawee icon and three text views of one row.
     */
    class ScoreViewHolder {
        SimpleDraweeView icon;
        TextView scoreText;
        TextView titleText;
        TextView downloadText;
    }
}
