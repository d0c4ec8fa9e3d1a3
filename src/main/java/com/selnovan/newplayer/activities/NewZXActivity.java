/*
 * Shows a tabbed pager of five Second_ZiXun fragments, each created with the same label its tab
 * shows. initViews looks up the pager and tab strip, then initData fills titles and fragments in
 * matching order and hands both lists to a ViewPagerAdapter, so tab i shows fragments.get(i).
 * addFragments dereferences viewPager and tabLayout, so initViews has to run before initData.
 */
package com.selnovan.newplayer.activities;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.ViewPagerAdapter;
import com.selnovan.newplayer.fragments.Second_ZiXun;

import java.util.ArrayList;
import java.util.List;

public class NewZXActivity extends BaseActivity {
    private ImageView backButton;
    private ImageView searchButton;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Tab labels, parallel to fragments by index; both lists must keep the same length and order.
     */
    private List<String> titles = new ArrayList<>();
    private ViewPagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

        String[] items = {"美剧","武侠","日剧","大陆","港台","韩剧","英剧","网剧"};

        addTitles();
        addFragments();
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.new_zx_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.new_zx_tabs);
        backButton = (ImageView) findViewById(R.id.new_zx_back);
        searchButton = (ImageView) findViewById(R.id.new_zx_seach);
    }

    @Override
    public int getLayoutId() {
        return R.layout.new_frg_zx;
    }



    private void addTitles() {
        titles.add("熱門");
        titles.add("電視");
        titles.add("電影");
        titles.add("綜藝");
        titles.add("動畫");
    }

    /**
     * Builds one fragment per label in the same order as addTitles, binds the adapter to the
     * pager, links the tab strip to it and selects the first tab. A second call would append five
     * more fragments to the same list.
     */
    private void addFragments() {
        Second_ZiXun redian=Second_ZiXun.newInstance("熱門");
        Second_ZiXun dianshi=Second_ZiXun.newInstance("電視");
        Second_ZiXun dianying=Second_ZiXun.newInstance("電影");
        Second_ZiXun zongyi=Second_ZiXun.newInstance("綜藝");
        Second_ZiXun donghua=Second_ZiXun.newInstance("動畫");
        fragments.add(redian);
        fragments.add(dianshi);
        fragments.add(dianying);
        fragments.add(zongyi);
        fragments.add(donghua);
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), titles, fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }




}
