/*
 * Grid with the same once-per-bottom load-more gate as the nested list. atBottom and loadTriggered
 * let onLoadMore fire once, and resetLoadMore must be called after loading before it can fire
 * again. Both constructors run initView. It inflates and measures a footer, creates childHelper
 * and registers the grid as its own scroll listener. The NestedScrollingChild methods pass
 * straight to childHelper, which has to exist before initView turns nested scrolling on.
 */
package com.selnovan.newplayer.weight;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.selnovan.newplayer.R;

/**
 * GridView counterpart of MyNestListView. It forwards nested scrolling and calls onLoadMore once
 * each time it settles on its last item. Both constructors run initView.
 */
public class NewGridList extends GridView implements NestedScrollingChild,
		AbsListView.OnScrollListener {

	/**
	 * Callback run when the grid idles on its last item while no load is pending.
	 */
	public interface GridLoadMoreListener {
		void onLoadMore();
	}

	private View footerView;
	private int footerHeight;
	/**
	 * True after an idle scroll reaches the last item; the next state change that does not newly
	 * reach it clears it.
	 */
	private boolean atBottom = false;
	/**
	 * Blocks further onLoadMore calls until resetLoadMore clears it.
	 */
	private boolean loadTriggered = false;
	private NestedScrollingChildHelper childHelper;
	private GridLoadMoreListener loadMoreListener;

	public NewGridList(Context context) {
		super(context);
		initView();
	}

	public NewGridList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		footerView = LayoutInflater.from(getContext()).inflate(
				R.layout.new_ysfooter_view, null);
		footerView = View.inflate(getContext(), R.layout.headerview2, null);
		// Zero specs mean UNSPECIFIED, so the footer reports its natural height; a negative top
		// padding of that height then hides its content.
		footerView.measure(0, 0);
		footerHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0, -footerHeight, 0, 0);
		// Created before setNestedScrollingEnabled on the next line, which delegates to it.
		childHelper = new NestedScrollingChildHelper(this);
		setNestedScrollingEnabled(true);
		setOnScrollListener(this);
	}

	private int[] scrollOffset = new int[2];
	private int[] scrollConsumed = new int[2];

	@Override
	public void setNestedScrollingEnabled(boolean enabled) {
		// 子View嵌套滑动-----设置嵌套滑动是否可用
		childHelper.setNestedScrollingEnabled(enabled);
	}

	@Override
	public boolean isNestedScrollingEnabled() {
		// 子View嵌套滑动------判断嵌套滑动是否可用
		return childHelper.isNestedScrollingEnabled();
	}

	@Override
	public boolean startNestedScroll(int axes) {
		// 通知嵌套滑动的父布局,子View开始滑动
		Log.d("NestScrollingView", "-----------子View开始滑动---------------");
		return childHelper.startNestedScroll(axes);
	}

	@Override
	public void stopNestedScroll() {
		// 通知嵌套滑动的父布局,子View停止滑动
		Log.d("NestScrollingView", "-----------子View停止滑动---------------");
		childHelper.stopNestedScroll();
	}

	@Override
	public boolean hasNestedScrollingParent() {
		// 子View嵌套滑动------判断嵌套滑动是否有父容器处理
		return childHelper.hasNestedScrollingParent();
	}

	@Override
	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed,
			int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
		// 把剩余的滚动距离传给父布局
		Log.d("NestScrollingView", "-----------子View把剩余的滚动距离传给父布局---------------");
		return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed,
				dxUnconsumed, dyUnconsumed, offsetInWindow);
	}

	@Override
	public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed,
			int[] offsetInWindow) {
		// 把总的滚动距离传给父布局
		Log.d("NestScrollingView", "-----------子View把总的滚动距离传给父布局---------------");
		return childHelper
				.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
	}

	@Override
	public boolean dispatchNestedFling(float velocityX, float velocityY,
			boolean consumed) {
		return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
	}

	@Override
	public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
		return childHelper.dispatchNestedPreFling(velocityX, velocityY);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 30 items, scrolling stops with item 29 visible, count minus one, so the branch is
		// taken once; staying idle there again goes to the else branch.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1 && !atBottom) {
			atBottom = true;
			// With no listener set, only atBottom latches; loadTriggered stays false, so a
			// listener set later can still fire on the next arrival.
			if (loadMoreListener != null && !loadTriggered) {
				loadTriggered = true;
				loadMoreListener.onLoadMore();
			}
			Log.i("afd", "滑动到了底部");
		} else {
			// A new touch or fling clears atBottom so the next return to the bottom counts as new,
			// while loadTriggered is left alone and still blocks loading.
			atBottom = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	public void setZBGridLoadMore(GridLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	/**
	 * Call once loaded data is in place; clearing both flags lets the next arrival at the last
	 * item call onLoadMore again.
	 */
	public void resetLoadMore() {
		atBottom = false;
		loadTriggered = false;
	}
}
