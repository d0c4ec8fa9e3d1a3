/*
 * Decides what to show when the app starts: a first-run guide pager or an immediate hand-off.
 * onResume checks PrefsUtil's first-run flag. On the first run it clears the flag and builds three
 * full-screen image pages. Tapping the last page, or the lead_go view, opens RootActivity4. On
 * later runs it goes straight to Lead2Activity. Each exit goes through jumpTo, which also finishes
 * this activity so Back does not come back to it.
 */
package com.selnovan.newplayer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.DefaultImgPagerAdapter;
import com.selnovan.newplayer.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class LeadActivity extends Activity {

	private ViewPager viewPager;
	private List<ImageView> pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rel_lead_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the pages appear. A later onResume of this same instance, for
		// example after returning from the background, therefore takes the else branch and leaves
		// for Lead2Activity.
		if (PrefsUtil.isFirst()) {
			PrefsUtil.setFirst(false);
			initPages();
		} else {
			jumpTo(false);
		}
	}

	/**
	 * Only page1 to page3 are configured and added to the list, so the adapter gets exactly three
	 * pages.
	 */
	private void initPages() {
		viewPager = (ViewPager) findViewById(R.id.lead_pager);
		pages = new ArrayList<ImageView>();
		ImageView page1 = new ImageView(this);
		ImageView page2 = new ImageView(this);
		ImageView page3 = new ImageView(this);
		ImageView page4 = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		page1.setScaleType(ImageView.ScaleType.FIT_XY);
		page2.setScaleType(ImageView.ScaleType.FIT_XY);
		page3.setScaleType(ImageView.ScaleType.FIT_XY);
		page1.setLayoutParams(params);
		page2.setLayoutParams(params);
		page3.setLayoutParams(params);
		page1.setImageResource(R.drawable.new_lead1);
		page2.setImageResource(R.drawable.new_lead2);
		page3.setImageResource(R.drawable.new_lead3);
		// The third page is the last one, and a tap on it is how the user leaves the guide.
		page3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpTo(true);
			}
		});
		pages.add(page1);
		pages.add(page2);
		pages.add(page3);
		viewPager.setCurrentItem(0);
		viewPager.setAdapter(new DefaultImgPagerAdapter(pages));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case 0: // 什么都没做
					break;
				case 1: // 开始滚动
					break;
				case 2: // 滚动结束
					int finalPage = viewPager.getCurrentItem();
					if (finalPage == 3) {
					}
					break;
				}
			}
		});
	}

	/**
	 * true opens RootActivity4 and false opens Lead2Activity. Both then finish this screen.
	 */
	private void jumpTo(boolean isWanMei) {
		if (isWanMei) {
			startActivity(new Intent(this, RootActivity4.class));
		} else {
			startActivity(new Intent(this, Lead2Activity.class));
		}
		finish();
	}

	/**
	 * Handles clicks on a view passed in by the caller. Only the lead_go id does anything, and it
	 * leaves the guide the same way a tap on the last page does.
	 */
	public void lead_click(View view) {
		switch (view.getId()) {
		case R.id.lead_go:
			jumpTo(true);
			break;
		}
	}

}
