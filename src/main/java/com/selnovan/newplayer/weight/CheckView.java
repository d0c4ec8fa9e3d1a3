/*
 * Draws a random numeric code with random lines and dots over a solid background, taking sizes and
 * counts from layout attributes. Each onDraw call makes a new code through generateCode and stores
 * it in checkCode, so getCheckCode returns the code drawn last, or null before the first draw.
 * randomLine and randomPoint supply the noise coordinates.
 */
package com.selnovan.newplayer.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.selnovan.newplayer.R;

/**
 * 验证码
 */

public class CheckView extends View {
    public boolean enabled = true;
    String checkCode = null;
    Paint paint = new Paint();
    Context context;
    private final int lineCount;        // 干扰线的条数
    private final int circleCount;      // 干扰点的个数
    private final int codeLength;       // 验证码的位数
    private final float textSize;       // 字体的大小
    private final int backgroundColor;   // 背景的颜色

    public CheckView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        // 初始化属性
        TypedArray array = context.obtainStyledAttributes(
                attributeSet, R.styleable.CheckView);
        // Attributes are read by index within R.styleable.CheckView, so these indices must match
        // the declared attribute order; index 4 is not read.
        circleCount = array.getInteger(0, 0);
        lineCount = array.getInteger(1, 0);
        codeLength = array.getInteger(2, 4);
        textSize = array.getDimension(3, 30f);
        backgroundColor = array.getColor(5, 0xffffffff);
        array.recycle();

        // 设置画笔的属性
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setStrokeWidth(3);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Log.i("zxc", "执行onDraw");
        // Any redraw, e.g. after invalidate, replaces the code, so input must be compared with
        // getCheckCode after the latest draw.
        checkCode = generateCode();
        // 设置画布颜色
        canvas.drawColor(backgroundColor);

        int hight = getHeight();
        int width = getWidth();
        // Half the width of one digit slot; with width 400 and 4 digits, x is 50 and the digits
        // centre at 50, 150, 250 and 350.
        int x = width / codeLength / 2;
        char[] codes = checkCode.toCharArray();
        for (int i = 0; i < codeLength; i++) {
            // Subtracting half the measured glyph width centres each digit on its slot; the
            // baseline sits textSize/2 below the vertical middle.
            canvas.drawText(codes, i, 1, x * (2 * i + 1) - paint.measureText(codes, i, 1) / 2,
                    hight / 2 + textSize / 2, paint);
        }

        // 绘制干扰线
        for (int i = 0; i < lineCount; i++) {
            // 确定线的坐标
            int[] lines = randomLine(hight, width);
            // 绘制干扰线
            canvas.drawLine(lines[0], lines[1], lines[2], lines[3], paint);
        }

        // 绘制干扰点
        for (int i = 0; i < circleCount; i++) {
            // 确定干扰点的坐标
            int[] points = randomPoint(hight, width);
            // 绘制干扰点
            canvas.drawCircle(points[0], points[1], 1, paint);
        }

    }

    /**
     * 获取验证码
     */
    public String getCheckCode() {
        return checkCode;
    }

    public String generateCode() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < codeLength; i++) {
            // Each appended digit is 0 to 9, so the code is codeLength decimal digits and may
            // start with 0.
            buffer.append((int)(Math.random() *10));
        }
        return buffer.toString();
    }

    /**
     * 首先我们生成干扰线的干扰线的起点和终点的坐标范围
     */
    public static int[] randomLine(int hight, int width) {
        int[] lines = new int[]{0, 0, 0, 0};
        for (int i = 0; i < lines.length; i += 2) {
            lines[i] = (int) (Math.random() * width);
            lines[i + 1] = (int) (Math.random() * hight);
        }
        return lines;
    }

    /**
     * 下面我们生成干扰点的坐标范围
     */
    public static int[] randomPoint(int hight, int width) {
        // Only the first two slots are filled, and onDraw reads only those.
        int[] points = new int[]{0, 0, 0, 0};
        points[0] = (int) (Math.random() * width);
        points[1] = (int) (Math.random() * hight);
        return points;
    }
}
