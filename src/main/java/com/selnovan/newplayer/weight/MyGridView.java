/*
 * GridView that grows to the full height of its items instead of scrolling inside itself, so it
 * can sit inside a scrolling parent; measuring is true from each onMeasure until the following
 * onLayout.
 */
package com.selnovan.newplayer.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

	public boolean measuring;

	public MyGridView(Context context) {
		super(context);

	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 keeps the size within the bits MeasureSpec keeps for sizes, and
		// AT_MOST lets the grid take any height up to it.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		measuring = true;
		super.onMeasure(widthMeasureSpec, expandSpec);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		measuring = false;
		super.onLayout(changed, l, t, r, b);
	}
}
