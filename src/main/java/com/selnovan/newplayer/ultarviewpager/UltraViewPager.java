/*
 * Wraps any PagerAdapter in LoopAdapter. With looping on and two or more pages, LoopAdapter
 * reports infiniteRatio copies of the pages and starts in the middle copy. onMeasure turns
 * multiScreenRatio into equal side padding. The transformer wrapper removes that padding's offset
 * from positions. A posted task moves one page each autoScrollInterval ms. Touch, attach and
 * detach pause or resume that task and the adapter's observer.
 */
package com.selnovan.newplayer.ultarviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager for banners: an infinite loop (the adapter's pages repeated infiniteRatio times), a
 * multi-screen mode where each page takes a share of the width and the neighbours show at the
 * sides, and auto-scroll that pauses while the pager is touched.
 */
public class UltraViewPager extends ViewPager {
    /**
     * The number of times the pages are repeated while looping.
     */
    private int infiniteRatio = 400;
    private boolean infiniteLoop = false;
    /**
     * The share of the width each page takes; 1 means full width.
     */
    private float multiScreenRatio = 1f;
    /**
     * Auto-scroll interval in milliseconds; 0 or less turns auto-scroll off.
     */
    private int autoScrollInterval = 0;
    private LoopAdapter loopAdapter;

    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // With one page or none there is nowhere to move, but the task still schedules itself
            // again.
            if (loopAdapter != null && loopAdapter.getCount() > 1) {
                int next = getCurrentItem() + 1;
                // Wraps to page 0 at the end. With 3 pages and no looping, page 2 leads to 3,
                // which is at least 3, so it goes back to 0.
                setCurrentItem(next >= loopAdapter.getCount() ? 0 : next, true);
            }
            // The task schedules itself again, so scrolling goes on until the callback is removed.
            startAutoScroll();
        }
    };

    public UltraViewPager(Context context) {
        this(context, null);
    }

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInfiniteRatio(int ratio) {
        // LoopAdapter reads this each time it computes its count and start position; this setter
        // does not notify anyone.
        infiniteRatio = ratio;
    }

    public void setInfiniteLoop(boolean enable) {
        infiniteLoop = enable;
        if (loopAdapter != null) {
            // The count changes with the loop setting, so the pager is told before it jumps to the
            // new start position.
            loopAdapter.notifyDataSetChanged();
            setCurrentItem(loopAdapter.getStartPosition(), false);
        }
    }

    public void setMultiScreen(float ratio) {
        multiScreenRatio = ratio;
        // Clipping is turned off so the neighbouring pages drawn in the side padding stay visible.
        setClipToPadding(false);
        setClipChildren(false);
        requestLayout();
    }

    public void setAutoScroll(int intervalInMillis) {
        autoScrollInterval = intervalInMillis;
        // Restarts the timer with the new interval. A value of 0 or less just cancels the pending
        // task.
        startAutoScroll();
    }

    public void disableAutoScroll() {
        removeCallbacks(autoScrollTask);
        autoScrollInterval = 0;
    }

    private void startAutoScroll() {
        // Removing first leaves at most one pending task.
        removeCallbacks(autoScrollTask);
        if (autoScrollInterval > 0) {
            postDelayed(autoScrollTask, autoScrollInterval);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (loopAdapter != null) {
            // Unregisters the old wrapper's observer so the old adapter stops notifying it.
            loopAdapter.unregister();
        }
        loopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        super.setAdapter(loopAdapter);
        if (loopAdapter != null) {
            // Example: 5 pages with a ratio of 400 give 2000 positions and start at 1000, which
            // shows page 0 (1000 % 5).
            setCurrentItem(loopAdapter.getStartPosition(), false);
        }
    }

    /**
     * Positions are reported relative to the centred page, so the transformer sees 0 for the page
     * in the middle even when padding shows the neighbours.
     */
    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, final PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, transformer == null ? null : new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                int clientWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
                // Example: width 1000 with a ratio of 0.8 gives 100px padding and an 800px client
                // width, so positions shift by 100/800 = 0.125.
                transformer.transformPage(page, clientWidth > 0 ? position - (float) getPaddingLeft() / clientWidth : position);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (multiScreenRatio < 1f) {
            // Example: a 1000px width with a ratio of 0.8 gives 100px of padding on each side,
            // leaving 800px for the page.
            int padding = (int) (MeasureSpec.getSize(widthMeasureSpec) * (1 - multiScreenRatio) / 2);
            // setPadding is skipped when nothing changed, so measuring does not keep asking for
            // new layouts.
            if (padding != getPaddingLeft()) {
                setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (autoScrollInterval > 0) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // A touch pauses auto-scroll. Lifting or cancelling the touch starts a full new
                // interval.
                removeCallbacks(autoScrollTask);
            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers the observer again if detaching removed it, then notifies so pages reflect
        // changes made in the meantime.
        if (loopAdapter != null && !loopAdapter.registered) {
            loopAdapter.register();
            loopAdapter.notifyDataSetChanged();
        }
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer and the observer while the view is off screen; onAttachedToWindow
        // restores both.
        removeCallbacks(autoScrollTask);
        if (loopAdapter != null) {
            loopAdapter.unregister();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Repeats the wrapped adapter's pages; page n shows the wrapped page n % count.
     */
    private class LoopAdapter extends PagerAdapter {
        private final PagerAdapter adapter;
        /**
         * Forwards the wrapped adapter's changes as this wrapper's own.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };
        /**
         * Tracks registration so register and unregister can each be called more than once without
         * harm.
         */
        private boolean registered;

        LoopAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
            register();
        }

        void register() {
            if (!registered) {
                adapter.registerDataSetObserver(observer);
                registered = true;
            }
        }

        void unregister() {
            if (registered) {
                adapter.unregisterDataSetObserver(observer);
                registered = false;
            }
        }

        private boolean looping() {
            // Looping is used only with two or more pages; otherwise positions map one to one.
            return infiniteLoop && adapter.getCount() > 1;
        }

        int getStartPosition() {
            // ratio/2 uses integer division, so a ratio of 401 starts at count × 200.
            return looping() ? adapter.getCount() * (infiniteRatio / 2) : 0;
        }

        @Override
        public int getCount() {
            return looping() ? adapter.getCount() * infiniteRatio : adapter.getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The position is folded into the wrapped range. Without looping, positions are
            // already below the count and are unchanged.
            return adapter.instantiateItem(container, position % adapter.getCount());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, position % adapter.getCount(), object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page be rebuilt on each data change, since one wrapped
            // page can sit at many positions.
            return POSITION_NONE;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            // The update bracket calls are passed straight through to the wrapped adapter.
            adapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }
    }
}
