/*
 * Binds a list of ArticleItem records to list rows, each showing a title, a view count, a comment
 * count and three thumbnails loaded through Glide. getView inflates a row only when the list
 * passes in no recycled view, and caches the row's child views in a holder stored as the view's
 * tag so later binds skip the lookups. The adapter keeps a reference to the caller's list rather
 * than a copy, so changes to that list appear only after the owner calls notifyDataSetChanged.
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
import com.selnovan.newplayer.model.ArticleItem;

import java.util.List;

public class ArticleListAdapter extends BaseAdapter {
    private Context context;
    private List<ArticleItem> items;
    private LayoutInflater inflater;

    public ArticleListAdapter(Context context, List<ArticleItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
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
        // The row id is just the position, so ids shift whenever items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ArticleItemViewHolder viewHolder;
        ArticleItem item=items.get(i);
        if (view == null) {
            viewHolder = new ArticleItemViewHolder();
            // With a null parent, the root layout's layout_ attributes are not applied against the
            // list; the row is sized by the list's defaults.
            view = inflater.inflate(R.layout.new_frg_wz_item, null);
            viewHolder.image1 = (ImageView) view.findViewById(R.id.wz_item_img1);
            viewHolder.image2 = (ImageView) view.findViewById(R.id.wz_item_img2);
            viewHolder.image3 = (ImageView) view.findViewById(R.id.wz_item_img3);
            viewHolder.titleText = (TextView) view.findViewById(R.id.wz_item_title);
            viewHolder.readText = (TextView) view.findViewById(R.id.wz_item_read);
            viewHolder.commentText = (TextView) view.findViewById(R.id.wz_item_pl);
            viewHolder.divider=view.findViewById(R.id.wz_item_line);
            view.setTag(viewHolder);
        } else
            viewHolder = (ArticleItemViewHolder) view.getTag();
        //最后一项不显示分割线
        if(items.size()==i+1){
          viewHolder.divider.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        //加载图片
        if (item.imageUrls.size() >= 3) {
            Glide.with(context).load(item.imageUrls.get(0)).error(R.drawable.fail_img).
                    into(viewHolder.image1);
            Glide.with(context).load(item.imageUrls.get(1)).error(R.drawable.fail_img).
                    into(viewHolder.image2);
            Glide.with(context).load(item.imageUrls.get(2)).error(R.drawable.fail_img).
                    into(viewHolder.image3);
        } else {
            Glide.with(context).load((String) null).into(viewHolder.image1);
            Glide.with(context).load((String) null).into(viewHolder.image2);
            Glide.with(context).load((String) null).into(viewHolder.image3);
        }
        viewHolder.titleText.setText(item.title);
        // The counts are joined with fixed suffix text, so a viewCount of 12 shows as 12 followed
        // by that suffix.
        viewHolder.readText.setText(item.viewCount + "次閱讀");
        viewHolder.commentText.setText(item.commentCount + "個評論");
        return view;
    }

    /**
     * Caches the seven child views of one row so that a recycled view is rebound without calling
     * findViewById again.
     */
    class ArticleItemViewHolder {
        ImageView image1;
        ImageView image2;
        ImageView image3;
        TextView titleText;
        TextView readText;
        TextView commentText;
        View divider;
    }
}
