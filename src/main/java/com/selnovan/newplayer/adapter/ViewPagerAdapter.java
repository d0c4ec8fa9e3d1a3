/*
 * Supplies fragments to a ViewPager, one title per page. The page count comes from titles, and
 * each page's content is the fragment at the same index in fragments.
 */
package com.selnovan.newplayer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<String> titles;
    private List<Fragment> fragments;

    public ViewPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // fragments must hold at least as many entries as titles, or getItem throws for the extra
        // positions.
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches when the object is the fragment whose root view is the given view.
        return view == ((Fragment) object).getView();
    }

    /**
     * This does not call the superclass, so the base class's removal of the page's fragment is
     * skipped.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }
}
