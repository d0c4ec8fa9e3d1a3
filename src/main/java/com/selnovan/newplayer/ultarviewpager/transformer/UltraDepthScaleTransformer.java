/*
 * Makes pages beside the current ViewPager page shrink, fade, turn about a centred pivot and slide
 * inward as their offset grows, with left and right pages turned in opposite directions; pages
 * beyond position 1 are left untouched.
 */
package com.selnovan.newplayer.ultarviewpager.transformer;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

public class UltraDepthScaleTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        float MIN_SCALE = 0.5f;
        // Linear from 1 at position 0 down to MIN_SCALE at ±1, e.g. -0.5 gives 0.75; the same
        // value is reused as alpha.
        float small = (1 - Math.abs(position)) * (1 - MIN_SCALE) + MIN_SCALE;  //计算缩放的大小
        float Rotate = 30 * Math.abs(position); //计算旋转
        Log.i("sdf", "======transformPage:=========" + small);
        if (position <= 0) {
            page.setTranslationX(page.getWidth() * -position * 0.19f);
            page.setPivotY(page.getHeight() * 0.5f);
            page.setPivotX(page.getWidth() * 0.5f);
            page.setScaleX(small);
            page.setScaleY(small);
            page.setRotationY(Rotate);
            page.setAlpha(small);
        } else if (position <= 1) {
            page.setTranslationX(page.getWidth() * -position * 0.19f);
            page.setPivotY(page.getHeight() * 0.5f);
            page.setPivotX(page.getWidth() * 0.5f);
            page.setScaleX(small);
            page.setScaleY(small);
            // Negated so the right page turns the opposite way to the left one.
            page.setRotationY(-Rotate);
            page.setAlpha(small);
        }
    }
}
