/*
 * Plain ListView with only an XML-inflation constructor.
 */
package com.selnovan.newplayer.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SaomiaoList extends ListView {

	public SaomiaoList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
