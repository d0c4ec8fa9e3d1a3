/*
 * Vertical seek bar made by exchanging width and height everywhere the base SeekBar sees them.
 * Measurement and size changes reach the parent with the two axes swapped. Drawing rotates the
 * canvas a quarter turn counter-clockwise and shifts it by the height, so the horizontal bar lands
 * upright with its start at the bottom.
 */
package com.selnovan.newplayer.weight.listVedio;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class VSeekBar extends SeekBar {
    public VSeekBar(Context context, AttributeSet attrs) 											{	super(context, attrs);												}
    public VSeekBar(Context context) 																{	super(context);														}
    public VSeekBar(Context context, AttributeSet attrs, int defStyle) 								{	super(context, attrs, defStyle);									}
    @TargetApi(Build.VERSION_CODES.LOLLIPOP) public VSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {	super(context, attrs, defStyleAttr, defStyleRes);	}
    @Override synchronized protected void onDraw(Canvas c) {                    c.rotate(-90);                        c.translate(-getHeight(),0);    super.onDraw(c);  	}
    /**
     * The base class gets the swapped sizes, so its track and thumb layout match the rotated
     * drawing.
     */
    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) { 	super.onSizeChanged(h, w, oldw, oldh);																						}
    /**
     * Swapped specs make the base class measure a horizontal bar of the target size; the result is
     * then flipped back so the view reports vertical dimensions.
     */
    @Override synchronized protected void onMeasure(int w, int h) {             super.onMeasure(h, w);              setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());		}
    @Override synchronized public void setProgress(final int vi) {             super.setProgress(vi);                                                                              }
}
