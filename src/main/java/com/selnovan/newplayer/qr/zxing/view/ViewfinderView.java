/*
 * Overlay view that redraws itself every ANIMATION_DELAY ms while visible. Each onDraw reads the
 * scan frame from ScanCamera and the colours, slider and tip from ScanConfigHolder, draws them,
 * moves the slider one step and posts the next invalidate. Only the frame area is invalidated on
 * each tick.
 */
package com.selnovan.newplayer.qr.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.selnovan.newplayer.qr.ScanConfigHolder;
import com.selnovan.newplayer.qr.zxing.camera.ScanCamera;

/**
 * 扫描框: darkens the screen outside the scan frame, marks the frame's corners, moves the slider
 * down through the frame and writes the tip below it, all in the colours of ScanConfigHolder.
 */
public class ViewfinderView extends View {
    /**
     * Delay in milliseconds between animation frames.
     */
    private static final long ANIMATION_DELAY = 20L;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * A negative value means the slider has not been set up yet; the first onDraw sets its start
     * position and drawable.
     */
    private float sliderPosition = -1;
    private Drawable slider;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * CaptureHandler calls this each time it requests a frame; it forces an immediate redraw.
     */
    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ScanCamera camera = ScanCamera.getInstance();
        // Before ScanCamera.init nothing is drawn and no redraw is posted, so the animation starts
        // only after a later invalidate.
        if (camera == null) {
            return;
        }
        ScanConfigHolder config = ScanConfigHolder.getInstance();
        Rect frame = camera.getFramingRect();
        int width = getWidth();
        int height = getHeight();

        paint.setColor(config.getMaskColor(getResources()));
        // The mask is four bands: full-width bands above and below the frame, and the areas left
        // and right of it.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(config.getAngleColor(getResources()));
        // Corner marks are 20dp long and 4dp thick; at density 3 that is 60 by 12 pixels.
        int length = (int) (20 * density);
        int thick = (int) (4 * density);
        canvas.drawRect(frame.left, frame.top, frame.left + length, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + length, paint);
        canvas.drawRect(frame.right - length, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + length, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + length, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - length, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - length, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - length, frame.right, frame.bottom, paint);

        // The slider starts at sliderRatio of the frame height and wraps to the top at the bottom.
        if (sliderPosition < 0) {
            // For example, a ratio of 0.5 on a 600px frame starts the slider at 300px.
            sliderPosition = config.getSliderRatio() * frame.height();
            slider = config.getSliderDrawable(getResources());
        }
        if (slider != null) {
            // At least 2dp tall, even when the drawable reports no intrinsic height (-1).
            int sliderHeight = Math.max(slider.getIntrinsicHeight(), (int) (2 * density));
            int top = frame.top + (int) sliderPosition;
            // The bottom is cut at the frame edge so the slider never draws below the frame.
            slider.setBounds(frame.left, top, frame.right, Math.min(top + sliderHeight, frame.bottom));
            slider.draw(canvas);
        }
        // The slider moves 3dp per frame. At density 3 that is 9px, so a 600px frame wraps after
        // 67 steps, about 1.3 s at 20 ms per step.
        sliderPosition += 3 * density;
        if (sliderPosition >= frame.height()) {
            sliderPosition = 0;
        }

        String tip = config.getTipText(getResources());
        if (tip != null) {
            paint.setColor(config.getTipColor(getResources()));
            // The tip uses 14sp text, scaled by the user's font size setting.
            paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
            paint.setTextAlign(Paint.Align.CENTER);
            // The tip's baseline sits 30dp below the frame, centred horizontally.
            canvas.drawText(tip, width / 2f, frame.bottom + 30 * density, paint);
        }

        // Only the frame area is redrawn on each tick; the mask and the tip outside it do not
        // change between frames.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
