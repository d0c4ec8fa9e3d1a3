/*
 * Nested-scrolling ListView with a load-more footer. The footer starts hidden by a negative top
 * padding equal to its own height. It is shown when the list idles on its last row and is hidden
 * again by resetFooter. atBottom and loadTriggered gate onScrollStateChanged so onLoadMore fires
 * once, and the caller must call resetFooter after loading before another load can fire. The
 * NestedScrollingChild methods pass straight to childHelper.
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
import android.widget.ListView;

import com.selnovan.newplayer.R;

/**
 * ListView that forwards nested scrolling through childHelper and asks for more data once each
 * time it settles on its last row. Both constructors run initView, which creates the footer, helper
 * and scroll listener.
 */
public class MyNestListView extends ListView implements NestedScrollingChild,
		AbsListView.OnScrollListener {


	/**
	 * Callback run when the list settles on its last row while no load is pending.
	 */
	public interface NestListLoadMoreListener {
		void onLoadMore();
	}

	private View footerView;
	private int footerHeight;
	/**
	 * Set when an idle scroll reaches the last row; cleared by the next scroll state change that
	 * does not newly reach it, such as the start of a touch scroll.
	 */
	private boolean atBottom = false;
	/**
	 * Stays true from the onLoadMore call until resetFooter, so returning to the bottom during a
	 * load does nothing.
	 */
	private boolean loadTriggered = false;
	private NestedScrollingChildHelper childHelper;
	private NestListLoadMoreListener loadMoreListener;

	public MyNestListView(Context context) {
		super(context);
		initView();
	}

	public MyNestListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// Must exist before setNestedScrollingEnabled at the end of initView, which delegates to
		// it.
		childHelper = new NestedScrollingChildHelper(this);
		footerView = LayoutInflater.from(getContext()).inflate(
				R.layout.new_ysfooter_view, null);
		footerView = View.inflate(getContext(), R.layout.headerview2, null);
		// Passing 0 for both specs means UNSPECIFIED with size 0, so the footer reports its
		// natural height.
		footerView.measure(0, 0);
		footerHeight = footerView.getMeasuredHeight();
		// A top padding of minus its own height pulls the footer content up out of view; for
		// example, a 60 px footer gets padding -60.
		footerView.setPadding(0, -footerHeight, 0, 0);
		addFooterView(footerView);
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
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer row, so with 20 data rows the count is 21 and the check
		// needs position 20, the footer, to be visible when scrolling stops.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1 && !atBottom) {
			atBottom = true;
			if (loadMoreListener != null&&!loadTriggered) {
				loadTriggered = true;
				// Reveals the footer and selects the position past the end so the list moves to
				// show it before the listener starts loading.
				footerView.setPadding(0, 0, 0, 0);
				MyNestListView.this.setSelection(MyNestListView.this.getCount());
				loadMoreListener.onLoadMore();
			}
			Log.i("afd", "滑动到了底部");
		} else {
			atBottom = false;
		}
	}

	public void setNewListLoadMore(NestListLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	/**
	 * Call when loading ends; hides the footer and clears both flags so the next arrival at the
	 * bottom loads again.
	 */
	public void resetFooter() {
		footerView.setPadding(0, -footerHeight, 0, 0);
		atBottom = false;
		loadTriggered = false;
	}

}
