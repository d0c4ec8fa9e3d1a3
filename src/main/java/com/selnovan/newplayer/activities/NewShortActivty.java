/*
 * Shows five short-video tabs, each a SecondSP_Frg_Revision page in a ViewPager linked to a
 * TabLayout, and keeps the screen on while open. initData fills the titles first, then the
 * fragments, and ViewPagerAdapter pairs them by index. The back icon just finishes the activity.
 */
package com.selnovan.newplayer.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.ViewPagerAdapter;
import com.selnovan.newplayer.fragments.SecondSP_Frg_Revision;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级页面的短视频类型
 */
public class NewShortActivty extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView backButton;
    private ViewPagerAdapter pagerAdapter;
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> tabFragments = new ArrayList<>();

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        loadTabTitles();
        setupViewPager();
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.new_short_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.new_short_tabs);
        backButton = (ImageView) findViewById(R.id.new_short_back);
    }

    @Override
    public int getLayoutId() {
        // Sets the keep-screen-on window flag as a side effect before returning the layout, so the
        // flag holds for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.new_short_view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Overridden without calling super, so the activity writes nothing to outState, including
     * fragment and view state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * 加载tab标签标题
     */
    private void loadTabTitles(){
        // Five fixed titles; their order pairs with the fragments added in setupViewPager.
        tabTitles.add("美女");
        tabTitles.add("搞笑");
        tabTitles.add("萌物");
        tabTitles.add("八卦");
        tabTitles.add("新闻");
    }

    /**
     * 设置viewpager,以及跟tablayout联动
     */
    private void setupViewPager() {
        // Each fragment gets an opaque identifier string and an integer. The tab at index i shows
        // the fragment added at index i, so this order must follow loadTabTitles.
        SecondSP_Frg_Revision frg1 = SecondSP_Frg_Revision.newInstance("VAP4BG6DL", 1);
        SecondSP_Frg_Revision frg2 = SecondSP_Frg_Revision.newInstance("VAP4BFE3U", 0);
        SecondSP_Frg_Revision frg3 = SecondSP_Frg_Revision.newInstance("VAP4BFR16", 4);
        SecondSP_Frg_Revision frg4 = SecondSP_Frg_Revision.newInstance("VBF8EUDUS", 5);
        SecondSP_Frg_Revision frg5 = SecondSP_Frg_Revision.newInstance("VAV3H6JSN", 2);
        tabFragments.add(frg1);
        tabFragments.add(frg2);
        tabFragments.add(frg3);
        tabFragments.add(frg4);
        tabFragments.add(frg5);
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), tabTitles, tabFragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }


}
