/*
 * Builds a fixed menu list in which each row pairs a title with the icon at the same position in
 * icons. A divider follows every row except the last. Rows are inflated only when no view is
 * handed back for reuse, and their child views are kept in a holder stored as the view's tag.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnovan.newplayer.R;

import java.util.List;

public class MarketListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<String> titles;
    /**
     * Eight icons indexed by row position, so titles must have at most eight entries; a ninth row
     * would throw ArrayIndexOutOfBoundsException at icons[position].
     */
    int[] icons = new int[]{
            R.mipmap.erweima_02,
            R.mipmap.xiazai_02,
            R.mipmap.shoucang_02,
            R.mipmap.wenjiajia_02,
            R.mipmap.lishi_02,
            R.mipmap.yijian_02,
            R.mipmap.setting_02,
            R.mipmap.wenhao_02};

    public MarketListAdapter(Context context, List<String> titles) {
        this.context = context;
        this.titles = titles;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count comes from titles alone, not from the icons array.
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MarketViewHolder holder = null;
        if (convertView == null) {
            holder = new MarketViewHolder();
            convertView = inflater.inflate(R.layout.new_market_list_item, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.neww_market_item2_txt);
            holder.iconView = (ImageView) convertView.findViewById(R.id.new_market_item2_icon);
            holder.dividerView = convertView.findViewById(R.id.new_market_item2_line);

            convertView.setTag(holder);
        } else {
            holder = (MarketViewHolder) convertView.getTag();
        }

        Log.i("zxc", "position;" + position + ",mData:" + titles.size());
        // Loads the drawable resource id through Glide on every bind, replacing whatever icon a
        // recycled row showed.
        Glide.with(context).load(icons[position]).into(holder.iconView);
        holder.titleText.setText(titles.get(position));
        // Every position sets the divider, so a recycled view never keeps a stale visibility.
        // Only the last row hides it. For example, with 8 titles,
        // position 7 hides the divider and positions 1–6 show it.
        if (position != 0) {
            if (position + 1 == titles.size()) {
                Log.i("zxc", "position;" + position);
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        } else {
            // Position 0 is the last row only when there is a single title; then the divider is
            // hidden, otherwise it is shown.
            holder.dividerView.setVisibility(position + 1 == titles.size() ? View.GONE : View.VISIBLE);
        }

        return convertView;
    }

    class MarketViewHolder {
        ImageView iconView;
        TextView titleText;
        View dividerView;//divider
    }

}
