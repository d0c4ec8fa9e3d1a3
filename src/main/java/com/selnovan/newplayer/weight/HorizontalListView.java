/*
 * A horizontal row of adapter views that the user can drag and fling. A data change or a new
 * adapter sets dataChanged; the next onMeasure then rebuilds every child from the adapter, and
 * onLayout places the children left to right and records contentWidth. Scrolling keeps the scroll
 * x between 0 and contentWidth minus the width. All touches go to one GestureDetector, which
 * scrolls, flings through the Scroller that computeScroll steps, and turns a tap into an item
 * click by hit-testing the children.
 */
package com.selnovan.newplayer.weight;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表: lays the adapter's views out in one row, scrolls them by drag and fling, and reports a
 * tap on a view through the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * True until fillViews has built the children for the current data. It starts true so that the
     * first measure builds them.
     */
    private boolean dataChanged = true;
    /**
     * The whole row's width, including the left and right padding. onLayout sets it, and the
     * scroll limit uses it.
     */
    private int contentWidth;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    /**
     * Both data events only mark the children stale and ask for a layout; the rebuild happens in
     * onMeasure.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling, so the finger takes over.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Mostly vertical drags are left alone, so a vertical parent can still scroll.
                if (Math.abs(distanceX) < Math.abs(distanceY)) {
                    return false;
                }
                // Once a drag is horizontal, the parent may not take over the rest of the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is the last x minus the current x, so adding it moves the content with
                // the finger.
                scrollTo(clamp(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because the scroll position grows as the finger moves
                // left. The fling is bounded to 0..maxScroll.
                scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScroll(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // While the children are stale, their indexes may not match adapter positions, so
                // taps are ignored.
                if (dataChanged) {
                    return false;
                }
                // Converts the tap into content coordinates. Example: scrolled by 300 px, a tap at
                // x 50 hits the child spanning 300 to 400. The child index equals the adapter
                // position, because fillViews adds one child per item in order.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaching the observer stops the previous adapter from forcing relayouts.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        dataChanged = true;
        scrollTo(0, 0);
        requestLayout();
    }

    /**
     * Selection is not supported: there is never a selected view, and setSelection does nothing.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void fillViews() {
        // Drops all children and inflates a new view for each item. No convertView is passed, so
        // views are never recycled.
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            addViewInLayout(child, -1, params, true);
        }
        dataChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            fillViews();
        }
        // A child may be at most as tall as the offered height, or any height when the height is
        // unspecified. Width is unspecified, so each child takes its natural width.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? heightMeasureSpec
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // An exact height is kept; otherwise the height is the tallest child plus the vertical
        // padding. The width is always the offered size, since extra content scrolls instead.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : maxHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // Example: three 100 px children with 10 px padding on each side give 330; in a 200 px
        // view, maxScroll is then 130.
        contentWidth = left + getPaddingRight();
        // Re-clamps in case fewer or narrower children have left the old scroll position past the
        // new end.
        scrollTo(clamp(getScrollX()), 0);
    }

    private int maxScroll() {
        return Math.max(0, contentWidth - getWidth());
    }

    private int clamp(int x) {
        return Math.max(0, Math.min(x, maxScroll()));
    }

    @Override
    public void computeScroll() {
        // Runs while drawing. Each frame moves to the Scroller's current x and asks for another
        // frame until the fling ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(clamp(scroller.getCurrX()), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event goes to the gesture detector and is consumed here, so children never receive
        // touches directly; they are reached only through performItemClick.
        gestureDetector.onTouchEvent(ev);
        return true;
    }
}
