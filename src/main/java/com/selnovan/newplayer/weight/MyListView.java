/*
 * ListView that measures itself twice, the second time with a near-unbounded AT_MOST height, so it
 * reports the height of all its rows rather than a scrolling window.
 */
package com.selnovan.newplayer.weight;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView implements NestedScrollingChild {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int newSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, newSpec);
	}
}
