/*
 * Backs a ViewPager with a fixed list of ImageViews; each page object is the view itself, added to
 * the pager's container when needed and removed when the pager drops it.
 */
package com.selnovan.newplayer.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * One page per ImageView, added to and removed from the pager as it scrolls.
 */
public class DefaultImgPagerAdapter extends PagerAdapter {
    /**
     * A view can have only one parent, so an ImageView in this list must not already sit in
     * another layout when the pager adds it.
     */
    private List<ImageView> pages;

    public DefaultImgPagerAdapter(List<ImageView> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so identity is the whole match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
