/*
 * Builds a screen of five SecondWZ_Frg pages in a ViewPager linked to a TabLayout. initData first
 * fills tabTitles from string resources and then builds the pager, so titles and fragments line up
 * by index when ViewPagerAdapter is created.
 */
package com.selnovan.newplayer.activities;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.ViewPagerAdapter;
import com.selnovan.newplayer.fragments.SecondWZ_Frg;

import java.util.ArrayList;
import java.util.List;

public class NewSecondActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView backButton;
    private ImageView searchButton;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Index i of tabTitles labels the page at index i of tabFragments. Both lists only grow, so
     * running initData twice would add five more of each.
     */
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> tabFragments = new ArrayList<>();

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
        loadTabTitles();
        setupViewPager();
    }

    @Override
    protected void initViews() {
        // Views are found by id, so the layout from getLayoutId must already be set.
        viewPager = (ViewPager) findViewById(R.id.new_second_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.new_second_tabs);
        backButton = (ImageView) findViewById(R.id.new_second_back);
        searchButton = (ImageView) findViewById(R.id.new_second_seach);
    }

    @Override
    public int getLayoutId() {
        return R.layout.new_second_view;
    }


    /**
     * 加载tab的标题
     */
    private void loadTabTitles(){
        tabTitles.add(getResources().getString(R.string.second_wz_hot));
        tabTitles.add(getResources().getString(R.string.second_wz_xs));
        tabTitles.add(getResources().getString(R.string.second_wz_sh));
        tabTitles.add(getResources().getString(R.string.second_wz_yl));
        tabTitles.add(getResources().getString(R.string.second_wz_kj));
    }

    /**
     * 设置viewpager,以及跟tablayout联动
     */
    private void setupViewPager() {
        // Each fragment is given a category label string; the order of the adds below must match
        // the order of titles in loadTabTitles.
        SecondWZ_Frg frg1 = SecondWZ_Frg.newInstance("热门");
        SecondWZ_Frg frg2 = SecondWZ_Frg.newInstance("小说");
        SecondWZ_Frg frg3 = SecondWZ_Frg.newInstance("社会");
        SecondWZ_Frg frg4 = SecondWZ_Frg.newInstance("娱乐");
        SecondWZ_Frg frg5 = SecondWZ_Frg.newInstance("科技");
        tabFragments.add(frg1);
        tabFragments.add(frg2);
        tabFragments.add(frg3);
        tabFragments.add(frg4);
        tabFragments.add(frg5);
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), tabTitles, tabFragments);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates the tabs from the adapter's page titles, and the next call
        // rebuilds them from the same adapter.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }
}
