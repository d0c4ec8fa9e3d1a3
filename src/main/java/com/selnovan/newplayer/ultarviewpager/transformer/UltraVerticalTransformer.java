/*
 * Turns horizontal paging into vertical paging: translationX cancels the pager's sideways slide
 * and translationY moves each page by its offset in page heights, so position 1 sits one page
 * height below.
 */
package com.selnovan.newplayer.ultarviewpager.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * UltraViewPager垂直方向
 */
public class UltraVerticalTransformer implements ViewPager.PageTransformer {

    private float yOffset;
    @Override
    public void transformPage(View view, float position) {
        view.setTranslationX(view.getWidth()*-position);
        yOffset = view.getHeight()*position;
        view.setTranslationY(yOffset);
    }
}
