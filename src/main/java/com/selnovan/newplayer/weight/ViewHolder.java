/*
 * Wraps a RecyclerView item view and builds, in code, a clickable, centred TextView with 30sp
 * text, which it attaches only when the item view is a FrameLayout.
 */
package com.selnovan.newplayer.weight;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;

    public ViewHolder(View itemView,Context context) {
        super(itemView);
        textView = new TextView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,30);
        textView.setGravity(Gravity.CENTER);
        textView.setClickable(true);
        if(itemView instanceof FrameLayout){
            ViewGroup frameLayout = (ViewGroup) itemView;
            frameLayout.addView(textView);
        }else  if (itemView instanceof TextView){
            TextView textViews = (TextView) itemView;
        }
    }
}
