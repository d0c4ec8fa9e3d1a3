/*
 * Holds the single TextView (item_tv) of a RecyclerView row, found once when the holder is built
 * so binding can reuse it.
 */
package com.selnovan.newplayer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selnovan.newplayer.R;

class ItemViewHolder extends RecyclerView.ViewHolder{
    TextView itemText;
    public ItemViewHolder(View view) {
        super(view);
        itemText= (TextView) view.findViewById(R.id.item_tv);
    }
}
