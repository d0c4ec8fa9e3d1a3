/*
 * Draws the theme's list divider drawable as grid lines around the children of a RecyclerView laid
 * out in spanCount columns. onDraw paints the horizontal lines first and then the vertical ones,
 * using each child's bounds plus its margins. getItemOffsets reserves room for the lines on every
 * side of each item. Rows and columns come from a child's index among the currently attached
 * children: i / spanCount gives the row and i % spanCount gives the column.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerGridItemDecoration extends RecyclerView.ItemDecoration{

    /**
     * A single attribute is requested, so the drawable is read at index 0.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    private int spanCount;

    public DividerGridItemDecoration(Context context,int spanCount){
        final TypedArray array=context.obtainStyledAttributes(ATTRS);
        divider =array.getDrawable(0);
        // The TypedArray goes back to the framework once the drawable has been read.
        array.recycle();
        // Must be positive, since both draw passes divide the child index by it.
        this.spanCount=spanCount;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHorizontalDividers(c,parent);
        drawVerticalDividers(c,parent);
    }

    public void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        final int childCount=parent.getChildCount();
        for(int i=0;i<childCount;i++){
            final View child=parent.getChildAt(i);
            final RecyclerView.LayoutParams params=(RecyclerView.LayoutParams) child.getLayoutParams();
            final int left=child.getLeft()-params.leftMargin;
            // Widened by one divider width so the horizontal line reaches over the vertical line
            // on the child's right and the corners meet.
            final int right=child.getRight()+params.rightMargin+divider.getIntrinsicWidth();

            // Children in the first attached row also get a line above them. With spanCount 3,
            // indices 0 to 2 take this branch and draw two lines, while index 4 is in row 1 and
            // gets only the line below.
            if((i/spanCount)==0){
                // Placed fully above the top margin so it sits in the space reserved by the top
                // offset.
                int top=child.getTop()-params.topMargin-divider.getIntrinsicHeight();
                int bottom=top+divider.getIntrinsicHeight();
                divider.setBounds(left,top,right,bottom);
                divider.draw(c);

                int top2=child.getBottom()+params.bottomMargin;
                int bottom2=top2+divider.getIntrinsicHeight();
                divider.setBounds(left,top2,right,bottom2);
                divider.draw(c);
            }else{
                final int top=child.getBottom()+params.bottomMargin;
                final int bottom=top+divider.getIntrinsicHeight();
                divider.setBounds(left,top,right,bottom);
                divider.draw(c);
            }
        }
    }

    public void drawVerticalDividers(Canvas c, RecyclerView parent) {
        final int childCount=parent.getChildCount();
        for(int i=0;i<childCount;i++){
            final View child=parent.getChildAt(i);
            final RecyclerView.LayoutParams params=(RecyclerView.LayoutParams) child.getLayoutParams();
            final int top=child.getTop()-params.topMargin;
            final int bottom=child.getBottom()+params.bottomMargin;
            // First-column children also get a line on their left. With spanCount 3, indices 0, 3
            // and 6 draw two lines and the rest draw only the right-hand one.
            if((i%spanCount)==0){
                final int left=child.getLeft()-params.leftMargin-divider.getIntrinsicWidth();
                final int right=left+divider.getIntrinsicWidth();
                divider.setBounds(left,top,right,bottom);
                divider.draw(c);
                final int left2=child.getRight()+params.rightMargin;
                final int right2=left2+divider.getIntrinsicWidth();
                divider.setBounds(left2,top,right2,bottom);
                divider.draw(c);
            }else{
                final int left=child.getRight()+params.rightMargin;
                final int right=left+divider.getIntrinsicWidth();
                divider.setBounds(left,top,right,bottom);
                divider.draw(c);
            }

        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Left, top and right use the intrinsic width and bottom uses the intrinsic height. For
        // example, a drawable 2 wide and 1 high gives every item insets of 2, 2, 2 and 1.
        outRect.set(divider.getIntrinsicWidth(),
                divider.getIntrinsicWidth(), divider.getIntrinsicWidth(),divider.getIntrinsicHeight());
    }
}
