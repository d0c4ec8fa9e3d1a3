// Stand-in for com.sevenheaven.segmentcontrol.SegmentControl (segmentcontrol, not served): a row of segments
// from the "texts" attribute ("a|b"), one selected; a tap selects a segment and tells the listener its index.
package com.sevenheaven.segmentcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovan.newplayer.R;

public class SegmentControl extends LinearLayout {
    private static final int COLOR = 0xFF1E88E5;
    private OnSegmentControlClickListener mOnSegmentControlClickListener;

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int stroke = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        GradientDrawable border = new GradientDrawable();
        border.setStroke(stroke, COLOR);
        setBackground(border);
        setPadding(stroke, stroke, stroke, stroke);

        // Only the texts attribute is read. The library also takes attributes such as colors,
        // cornerRadius and direction, but here the colour is fixed, the corners are square and the
        // layout is always horizontal.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SegmentControl);
        String texts = ta.getString(R.styleable.SegmentControl_texts);
        ta.recycle();
        if (texts == null)
            return;
        String[] segments = texts.split("\\|");
        for (int i = 0; i < segments.length; i++) {
            final int index = i;
            TextView segment = new TextView(context);
            segment.setText(segments[i]);
            segment.setGravity(Gravity.CENTER);
            segment.setPadding(stroke * 8, stroke * 4, stroke * 8, stroke * 4);
            segment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(index);
                    if (mOnSegmentControlClickListener != null)
                        mOnSegmentControlClickListener.onSegmentControlClick(index);
                }
            });
            addView(segment, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setSelectedIndex(0);
    }

    private void setSelectedIndex(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView segment = (TextView) getChildAt(i);
            segment.setSelected(i == index);
            segment.setBackgroundColor(i == index ? COLOR : Color.TRANSPARENT);
            segment.setTextColor(i == index ? Color.WHITE : COLOR);
        }
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        mOnSegmentControlClickListener = listener;
    }
}
