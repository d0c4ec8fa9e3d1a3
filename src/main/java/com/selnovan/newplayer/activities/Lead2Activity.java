package com.selnovan.newplayer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Start screen of every launch after the first: opens the home screen and leaves the back stack.
 */
public class Lead2Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, RootActivity4.class));
		finish();
	}
}
