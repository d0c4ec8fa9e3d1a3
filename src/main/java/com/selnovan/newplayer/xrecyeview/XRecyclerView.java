/*
 * Adds pull-to-refresh and load-more to a RecyclerView by wrapping the caller's adapter. Wrapped
 * position 0 is a refresh header and the last position is a footer, both plain TextViews that are
 * hidden by giving them zero height. While the first row sits at the top, touch handling grows the
 * header by half of each finger move. On release it either starts a refresh at full height or
 * collapses the header. When scrolling comes to rest near the end, the footer is shown and
 * onLoadMore runs; the listener must then call refreshComplete or loadMoreComplete to allow
 * further callbacks.
 */
package com.selnovan.newplayer.xrecyeview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * RecyclerView with a pull-down refresh header and a load-more footer, both added through an
 * adapter wrapper. The header grows while the list is pulled down at its top; released past its
 * full height it calls onRefresh. Scrolling to the last row calls onLoadMore.
 */
public class XRecyclerView extends RecyclerView {
    /**
     * The inner adapter must not use these two view types, because onCreateViewHolder checks for
     * them before delegating to it.
     */
    private static final int TYPE_REFRESH_HEADER = -1001;
    private static final int TYPE_FOOTER = -1002;
    /**
     * Finger travel is divided by this before being added to the header height, so a 40 px move
     * grows the header by 20 px.
     */
    private static final float DRAG_RATE = 2f;

    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    /**
     * Set when a callback starts and cleared only by refreshComplete or loadMoreComplete. While
     * refreshing is set, header dragging and load-more are both blocked; while loadingMore is set,
     * only another load-more is blocked.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private LoadingListener loadingListener;
    private WrapAdapter wrapAdapter;
    private TextView refreshHeader;
    private TextView footerView;
    /**
     * Pixel height of a fully shown header and of the shown footer, and also the pull distance
     * past which a release starts a refresh.
     */
    private int headerFullHeight;
    /**
     * Raw screen Y of the previous touch event, or -1 when there is none; it is reset to -1 on
     * pointer changes and on release.
     */
    private float lastY = -1;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 50 dp in pixels, so at density 3.0 this is 150.
        headerFullHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        refreshHeader = new TextView(context);
        refreshHeader.setGravity(Gravity.CENTER);
        refreshHeader.setText("下拉刷新");
        // Height 0 keeps the header row in the list but invisible until it is dragged; the footer
        // starts the same way.
        refreshHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setText("正在加载...");
        footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
        if (!enabled) {
            setHeaderHeight(0);
        }
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            setFooterShown(false);
        }
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    /**
     * Ends a refresh by resetting the header text and collapsing it, which lets dragging and
     * load-more run again.
     */
    public void refreshComplete() {
        refreshing = false;
        refreshHeader.setText("下拉刷新");
        setHeaderHeight(0);
    }

    public void loadMoreComplete() {
        loadingMore = false;
        setFooterShown(false);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Stops the replaced wrapper from still forwarding change events from its inner adapter.
        if (wrapAdapter != null) {
            wrapAdapter.adapter.unregisterAdapterDataObserver(wrapAdapter.observer);
        }
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    /**
     * Negative heights from an upward drag are clamped to 0, and setting the params again makes
     * the list lay the row out anew.
     */
    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = refreshHeader.getLayoutParams();
        lp.height = Math.max(height, 0);
        refreshHeader.setLayoutParams(lp);
    }

    private void setFooterShown(boolean shown) {
        ViewGroup.LayoutParams lp = footerView.getLayoutParams();
        lp.height = shown ? headerFullHeight : 0;
        footerView.setLayoutParams(lp);
    }

    private boolean isOnTop() {
        // The header has a parent only while wrapped position 0 is laid out, and a top of 0 or
        // more means the list is scrolled fully to its start.
        return refreshHeader.getParent() != null && refreshHeader.getTop() >= 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // An event arriving with no stored Y, such as one after a pointer change, starts the delta
        // from itself so the header does not jump.
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (pullRefreshEnabled && !refreshing && isOnTop()) {
                    // Example with full height 150: the header is at 140 and the finger moves 30
                    // px down, so the new height is 155 and the text switches to the
                    // past-threshold prompt.
                    int height = refreshHeader.getLayoutParams().height + (int) (deltaY / DRAG_RATE);
                    // The header grows from zero only on a downward move, or keeps resizing once
                    // it is shown; an upward move with the header at 0 falls through to normal
                    // scrolling. Returning before super.onTouchEvent keeps the list from also
                    // scrolling on this move.
                    if (height > 0 || refreshHeader.getLayoutParams().height > 0) {
                        setHeaderHeight(height);
                        refreshHeader.setText(height > headerFullHeight ? "释放立即刷新" : "下拉刷新");
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A second finger makes the stored Y unreliable, so the next event starts afresh.
                lastY = -1;
                break;
            // Up, cancel and any other action end the pull. Past full height the header settles at
            // full height and onRefresh runs once; otherwise the header collapses.
            default:
                lastY = -1;
                if (pullRefreshEnabled && !refreshing && isOnTop()) {
                    // Strictly greater: with full height 150, a header at 160 refreshes, while a
                    // header at exactly 150 collapses.
                    if (refreshHeader.getLayoutParams().height > headerFullHeight) {
                        refreshing = true;
                        refreshHeader.setText("正在刷新...");
                        setHeaderHeight(headerFullHeight);
                        if (loadingListener != null) {
                            loadingListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || !loadingMoreEnabled
                || loadingMore || refreshing || wrapAdapter == null) {
            return;
        }
        // Wrapped count minus 2 is the last inner item's position, so 10 inner items give a count
        // of 12 with the last item at 10. Load-more fires when that item or the footer is the last
        // child laid out. With an empty inner adapter the threshold is 0, so the header alone
        // qualifies.
        View last = getChildAt(getChildCount() - 1);
        if (last != null && getChildAdapterPosition(last) >= wrapAdapter.getItemCount() - 2) {
            loadingMore = true;
            setFooterShown(true);
            loadingListener.onLoadMore();
        }
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private class WrapAdapter extends RecyclerView.Adapter<ViewHolder> {
        private final Adapter adapter;
        /**
         * Kept so that setAdapter can unregister it from the inner adapter.
         */
        private AdapterDataObserver observer;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            // Inner range events are shifted by one for the header row, so items inserted at inner
            // 0 become wrapped position 1. Moves are reported as a full data change.
            adapter.registerAdapterDataObserver(observer = new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Header and footer are always counted, so the wrapped count is at least 2.
            return adapter.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            // Middle positions map back to inner positions by subtracting the header row.
            return adapter.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                // The same header and footer views back every holder of their type.
                return new ViewHolder(refreshHeader) {
                };
            }
            if (viewType == TYPE_FOOTER) {
                return new ViewHolder(footerView) {
                };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Header and footer hold no data, so only inner rows are bound.
            if (position > 0 && position < getItemCount() - 1) {
                adapter.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // The lookup is set only if the list holds a GridLayoutManager when the adapter
            // attaches. Header and footer then span the whole row, while every other row takes one
            // span.
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = (GridLayoutManager) manager;
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int type = getItemViewType(position);
                        return type == TYPE_REFRESH_HEADER || type == TYPE_FOOTER ? gridManager.getSpanCount() : 1;
                    }
                });
            }
        }
    }
}
