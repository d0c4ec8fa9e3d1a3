/*
 * Shows each Category as a row with its name and three fixed slots, each holding a cover, a title
 * and a description. The slots are filled from the category's first three episodes. Rows are
 * recycled through a holder in the view tag, so every bind writes all nine slot views, either with
 * data or with blanks.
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
import com.selnovan.newplayer.model.Category;

import java.util.List;

public class RecommendListAdapter extends BaseAdapter {
    private Context context;
    private List<Category> items;
    private LayoutInflater inflater;

    public RecommendListAdapter(Context context, List<Category> items) {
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
        // The position serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RecommendViewHolder viewHolder;
        Category category=items.get(i);
        if (view == null) {
            viewHolder = new RecommendViewHolder();
            view = inflater.inflate(R.layout.new_frg_zxde_item, null);
            viewHolder.typeText=(TextView)view.findViewById(R.id.newzxinfo_item_type);
            viewHolder.moreButton=(TextView)view.findViewById(R.id.newzxinfo_item_more);
            viewHolder.icon1=(ImageView)view.findViewById(R.id.newzxinfo_item_icon1);
            viewHolder.name1=(TextView)view.findViewById(R.id.newzxinfo_item_name1);
            viewHolder.intro1=(TextView)view.findViewById(R.id.newzxinfo_item_intro1);
            viewHolder.icon2=(ImageView)view.findViewById(R.id.newzxinfo_item_icon2);
            viewHolder.name2=(TextView)view.findViewById(R.id.newzxinfo_item_name2);
            viewHolder.intro2=(TextView)view.findViewById(R.id.newzxinfo_item_intro2);
            viewHolder.icon3=(ImageView)view.findViewById(R.id.newzxinfo_item_icon3);
            viewHolder.name3=(TextView)view.findViewById(R.id.newzxinfo_item_name3);
            viewHolder.intro3=(TextView)view.findViewById(R.id.newzxinfo_item_intro3);
            view.setTag(viewHolder);
        } else{
            viewHolder = (RecommendViewHolder) view.getTag();
        }
        //加载数据
        viewHolder.typeText.setText(category.name);
        // At least three episodes are required. With 5 episodes, indexes 0 to 2 are shown; with 2
        // episodes, all three slots are blanked rather than partly filled.
        if(items.get(i).episodes.size()>=3){
            Glide.with(context).load(items.get(i).episodes.get(0).cover).error(R.drawable.fail_img).into(viewHolder.icon1);
            viewHolder.name1.setText(items.get(i).episodes.get(0).title);
            viewHolder.intro1.setText(items.get(i).episodes.get(0).description);
            Glide.with(context).load(items.get(i).episodes.get(1).cover).error(R.drawable.fail_img).into(viewHolder.icon2);
            viewHolder.name2.setText(items.get(i).episodes.get(1).title);
            viewHolder.intro2.setText(items.get(i).episodes.get(1).description);
            Glide.with(context).load(items.get(i).episodes.get(2).cover).error(R.drawable.fail_img).into(viewHolder.icon3);
            viewHolder.name3.setText(items.get(i).episodes.get(2).title);
            viewHolder.intro3.setText(items.get(i).episodes.get(2).description);
        } else {
            // Clearing each slot is needed because a recycled view may still show the previous
            // category's episodes.
            Glide.with(context).load((String) null).into(viewHolder.icon1);
            viewHolder.name1.setText("");
            viewHolder.intro1.setText("");
            Glide.with(context).load((String) null).into(viewHolder.icon2);
            viewHolder.name2.setText("");
            viewHolder.intro2.setText("");
            Glide.with(context).load((String) null).into(viewHolder.icon3);
            viewHolder.name3.setText("");
            viewHolder.intro3.setText("");
        }
        return view;
    }
    /**
     * Caches the type label, the more text view and three icon, name and intro triples. moreButton
     * is looked up here, but getView does not bind it.
     */
    class RecommendViewHolder{
        TextView typeText;
        TextView moreButton;
        ImageView icon1;
        TextView name1;
        TextView intro1;
        ImageView icon2;
        TextView name2;
        TextView intro2;
        ImageView icon3;
        TextView name3;
        TextView intro3;
    }
}
