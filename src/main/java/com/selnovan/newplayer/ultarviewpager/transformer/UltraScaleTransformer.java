/*
 * Shrinks and fades ViewPager pages with their distance from the current page, with a floor on
 * scale but not on alpha; position 0 is forced to full size and opacity, and pages beyond 1 are
 * untouched.
 */
package com.selnovan.newplayer.ultarviewpager.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class UltraScaleTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        float MIN_SCALE = 0.75f;  //两样放大的页面占中间页面的比例
        float MAX_ALPHA = 1.0f;
        float MIN_RANG = 0.90f;
        // Runs from 1 at position 0 down to MIN_SCALE at ±1, e.g. ±0.5 gives 0.875.
        float alpha = (1 - Math.abs(position)) * (1 - MIN_SCALE) + MIN_SCALE;  //计算缩放的大小
        // 缩放不小于 MIN_RANG，透明度不受此限制
        float small = alpha;
        // Scale holds at 0.9 from an offset of 0.4 outward, while alpha keeps falling to 0.75.
        if (small <= MIN_RANG) {
            small = MIN_RANG;
        }
        if (position < 0) {
            page.setScaleX(small);
            page.setScaleY(small);
            page.setAlpha(alpha); // 透明度
        } else if (position == 0) {
            page.setScaleX(1);
            page.setScaleY(1);
            page.setAlpha(MAX_ALPHA); // 透明度
        } else if (position <= 1) {
            page.setScaleX(small);
            page.setScaleY(small);
            page.setAlpha(alpha); // 透明度
        }
    }
}
