/*
 * Defines the aspect-ratio codes that IjkVideoView cycles through and maps each code to its
 * display string resource.
 */
package com.selnovan.newplayer.ijkplayer.widget.media;

import android.content.Context;

import com.selnovan.newplayer.R;

/**
 * Aspect ratios the video view cycles through, and their labels.
 */
public final class MeasureHelper {
    public static final int AR_ASPECT_FIT_PARENT = 0;
    public static final int AR_ASPECT_FILL_PARENT = 1;
    public static final int AR_ASPECT_WRAP_CONTENT = 2;
    /**
     * There is no code 3, so the cycle in IjkVideoView goes from 2 straight to 4.
     */
    public static final int AR_16_9_FIT_PARENT = 4;
    public static final int AR_4_3_FIT_PARENT = 5;

    public static String getAspectRatioText(Context context, int aspectRatio) {
        int text;
        switch (aspectRatio) {
            case AR_ASPECT_FILL_PARENT:
                text = R.string.VideoView_ar_aspect_fill_parent;
                break;
            case AR_ASPECT_WRAP_CONTENT:
                text = R.string.VideoView_ar_aspect_wrap_content;
                break;
            case AR_16_9_FIT_PARENT:
                text = R.string.VideoView_ar_16_9_fit_parent;
                break;
            case AR_4_3_FIT_PARENT:
                text = R.string.VideoView_ar_4_3_fit_parent;
                break;
            // Covers AR_ASPECT_FIT_PARENT and any code without its own case, so 3 or -1 also gets
            // the fit-parent label.
            default:
                text = R.string.VideoView_ar_aspect_fit_parent;
                break;
        }
        return context.getString(text);
    }
}
