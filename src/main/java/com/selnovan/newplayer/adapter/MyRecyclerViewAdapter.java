/*
 * Fills a staggered layout with rows that each get a random height, picked once per item at
 * construction, and a label built from its position. The item values are never shown; only the
 * list's size matters.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnovan.newplayer.R;

import java.util.ArrayList;
import java.util.List;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter{

    private List<Integer> items;
    private List<Integer> heights;
    private Context context;

    public MyRecyclerViewAdapter(Context context,List<Integer> items){
        this.items=items;
        this.context=context;
        // Heights are made once here, one per item. Binding reads them by position, so if the list
        // grows afterwards, binding past the old size throws.
        generateHeights(items);
    }

    // random item heights between 200 and 600 for a staggered layout
    private void generateHeights(List<Integer> items){
        heights=new ArrayList<Integer>();
        for(int i=0;i<items.size();i++){
            // Math.random() is in [0, 1), so heights run from 200 to 599; a draw of 0.5 gives 400.
            heights.add((int)(200+Math.random()*400));
        }
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View view=LayoutInflater.from(context).inflate(R.layout.rel_movie_frg_list_item2,parent,false);
        ItemViewHolder holder=new ItemViewHolder(view);
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ItemViewHolder) holder,position);
    }

    public void bindItemViewHolder(ItemViewHolder holder, int position) {
        ViewGroup.LayoutParams lp=holder.itemView.getLayoutParams();
        // Setting the height on the existing params at each bind replaces whatever height the
        // recycled view had before.
        lp.height=heights.get(position);
        holder.itemView.setLayoutParams(lp);

        // For example, position 3 shows "3z".
        holder.itemText.setText(position+"z");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
