/*
 * Scroll listener that calls onLoadMore when the list is scrolled downward while its last item is
 * on screen. On each scroll event it reads the child count, item count and first visible position
 * from the RecyclerView and the LinearLayoutManager given at construction. It fires again on every
 * further downward scroll event, so subclasses must guard against repeated calls.
 */
package com.selnovan.newplayer.weight.listVedio;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener{

    private boolean enabled = true;
    private int startPage = 1;

    private LinearLayoutManager layoutManager;
    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    int visibleItemCount;//可见的item个数
    int totalItemCount;//全部的item数量
    int firstVisiblePosition;//第一个可见的item在整个列表中的位置

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

        if (dy > 0) {
            // Example: first visible position 15 plus 5 children gives 20, which reaches 20 items,
            // so more data is requested.
            if (firstVisiblePosition + visibleItemCount >= totalItemCount)
            {
                onLoadMore();
            }
        }

    }
    public abstract void onLoadMore();
}
