/*
 * A single-line TextView that scrolls its text as a marquee without end.
 */
package com.selnovan.newplayer.weight;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字: a one-line TextView that scrolls its text without needing focus.
 */
public class MarqueeText extends TextView {

    public MarqueeText(Context context) {
        this(context, null);
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setSelected(true);
    }

    /**
     * TextView runs a marquee only for a focused or selected view. Always reporting focus keeps it
     * running while another view holds the real focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
