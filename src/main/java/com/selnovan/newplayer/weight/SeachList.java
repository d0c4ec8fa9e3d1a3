/*
 * ListView that loads more search results when it idles on its last row. It shows a hidden footer,
 * scrolls to it and calls onRefresh, then waits for resetLoading. The static noMoreData flag in
 * SeachDetail_Frg decides between loading and a toast. Only the attribute constructor sets up the
 * scroll listener and the footer.
 */
package com.selnovan.newplayer.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.fragments.SeachDetail_Frg;
import com.selnovan.newplayer.util.AppUtils;

public class SeachList extends ListView implements AbsListView.OnScrollListener {
	public interface SeachRefreshListener {
		void onRefresh();
	}

	private View footerView;
	private int footerHeight;
	private boolean loading = false;
	private SeachRefreshListener refreshListener;

	public SeachList(Context context) {
		super(context);
	}

	public SeachList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
		initFooter();
	}

	private void initFooter() {
		footerView = View.inflate(getContext(), R.layout.headerview2, null);
		footerView.measure(0, 0);
		footerHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0, -footerHeight, 0, 0);
		addFooterView(footerView);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// loading blocks a second onRefresh until resetLoading. When noMoreData is set, each idle
		// stop at the bottom shows the toast again.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1&&!loading) {
			if (!SeachDetail_Frg.noMoreData) {
				loading=true;
				footerView.setPadding(0, 0, 0, 0);
				SeachList.this
						.setSelection(SeachList.this.getCount());
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else {
				AppUtils.showToast(getResources().getString(R.string.toast_seach_tip3));
			}
		}


	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {

	}

	public void setOnRefreshListener(SeachRefreshListener l) {
		this.refreshListener = l;
	}
	public SeachRefreshListener getOnRefreshListener(){
		return refreshListener;
	}

	/**
	 * Acts only while a load is in progress, so extra calls leave the footer hidden and the flag
	 * false.
	 */
	public void resetLoading(){
		if(loading){
			footerView.setPadding(0, -footerHeight, 0, 0);
			loading=false;
		}
	}
}
