/*
 * Draws the theme's list divider between items of a linear RecyclerView: a horizontal line under
 * each child, or a vertical line to the right of each child. The constructor reads the drawable
 * and checks the orientation. onDraw picks the drawing pass and getItemOffsets reserves matching
 * space, and both read the same orientation field.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration{

    private static final int[] ATTRS =new int[]{
        android.R.attr.listDivider
    };
    private Drawable divider;
    private int orientation;

    public DividerItemDecoration(Context context,int orientation){
        final TypedArray array=context.obtainStyledAttributes(ATTRS);
        divider=array.getDrawable(0);
        array.recycle();
        // Goes through the setter, so building with a value other than 0 or 1 throws just as a
        // later call would.
        setOrientation(orientation);
    }

    // 0: horizontal list, 1: vertical list
    public void setOrientation(int orientation){
        if(orientation!=0 && orientation !=1){
            throw new IllegalArgumentException("invalid orientation");
        }else{
            this.orientation=orientation;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        // A vertical list (1) stacks its items, so its separators are horizontal lines; 0 draws
        // vertical ones.
        if(orientation==1){
            drawHorizontalDividers(c,parent);
        }else{
            drawVerticalDividers(c,parent);
        }
    }

    public void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        // Lines span the parent's width inside its padding, whatever the width of each child.
        final int left=parent.getPaddingLeft();
        final int right=parent.getWidth()-parent.getPaddingRight();

        final int childCount=parent.getChildCount();
        for(int i=0;i<childCount;i++){
            final View child=parent.getChildAt(i);
            RecyclerView recyclerView=new RecyclerView(parent.getContext());
            final RecyclerView.LayoutParams params=(RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts just past the child's bottom margin, inside the gap that getItemOffsets
            // reserves.
            final int top=child.getBottom()+params.bottomMargin;
            final int bottom=top+divider.getIntrinsicHeight();
            divider.setBounds(left,top,right,bottom);
            divider.draw(c);
        }
    }

    public void drawVerticalDividers(Canvas c, RecyclerView parent) {
        // Vertical lines run the full padded height of the parent, not just the child's height.
        final int top=parent.getPaddingTop();
        final int bottom=parent.getHeight()-parent.getPaddingBottom();

        final int childCount=parent.getChildCount();
        for(int i=0;i<childCount;i++){
            final View child=parent.getChildAt(i);
            final RecyclerView.LayoutParams params=(RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts just past the child's right margin, inside the reserved right-hand gap.
            final int left=child.getRight()+params.rightMargin;
            final int right=left+divider.getIntrinsicWidth();
            divider.setBounds(left,top,right,bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if(orientation==1){
            // Only the bottom side (vertical list) or the right side (horizontal list) is
            // reserved, sized to match where the lines are drawn. For example, a divider 1 high
            // adds 1 below every item, the last one included.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }else{
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
