package com.selnovan.newplayer.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;

/**
 * Placeholder page ("新增功能") holding an empty scroll view.
 */
public class TestActvitiyScroll extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ScrollView(this));
	}
}
