/*
 * A four-digit code entry: a row of four bordered boxes with a transparent, number-only EditText
 * laid over them. Each text change repaints every box from the whole text. It then compares the
 * new length with lastLength to tell the listener about a deletion or a full code.
 */
package com.selnovan.newplayer.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 验证码输入框: four boxes showing the digits typed into a transparent EditText laid over them.
 * The listener hears when the fourth digit is typed and when a digit is deleted.
 */
public class YZView extends RelativeLayout {
    /**
     * Sets the number of boxes, the input length limit, and the length that counts as complete.
     */
    private static final int CODE_LENGTH = 4;
    private final EditText editText;
    private final TextView[] boxes = new TextView[CODE_LENGTH];
    private InputCompleteListener inputCompleteListener;
    private int lastLength = 0;

    public YZView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout boxLayout = new LinearLayout(context);
        boxLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(22);
            box.setTextColor(Color.BLACK);
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setStroke((int) density, Color.GRAY);
            box.setBackground(border);
            // Zero width with weight 1 splits the row equally. Each box is 48 dp tall, with 6 dp
            // on either side.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (48 * density), 1);
            lp.setMargins((int) (6 * density), 0, (int) (6 * density), 0);
            boxLayout.addView(box, lp);
            boxes[i] = box;
        }
        addView(boxLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Because it is added after the boxes, the EditText is drawn above them and receives the
        // taps and keyboard input.
        editText = new EditText(context);
        // The transparent background and text, together with the hidden cursor, leave only the
        // boxes' digits visible.
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps input at four characters, so further digits are dropped.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < CODE_LENGTH; i++) {
                    // Box i shows character i or goes blank, which also clears the trailing boxes
                    // after a deletion.
                    boxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                if (inputCompleteListener != null) {
                    // Example: going from "1234" to "123" calls onDeleteContent(true), and from
                    // "123" to "1234" calls onInputComplete. Any change that still leaves four
                    // characters also calls onInputComplete.
                    if (s.length() < lastLength) {
                        inputCompleteListener.onDeleteContent(true);
                    } else if (s.length() == CODE_LENGTH) {
                        inputCompleteListener.onInputComplete();
                    }
                }
                // Updated even when there is no listener, so a listener set later compares against
                // the true length.
                lastLength = s.length();
            }
        });
        // The same 48 dp height as the boxes, so the field covers the row.
        LayoutParams editParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * density));
        addView(editText, editParams);
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.inputCompleteListener = listener;
    }

    /**
     * The digits typed so far, which may be fewer than four.
     */
    public String getEditContent() {
        return editText.getText().toString();
    }

    public interface InputCompleteListener {
        void onInputComplete();

        void onDeleteContent(boolean isDelete);
    }
}
