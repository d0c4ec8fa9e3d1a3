/*
 * Square radar graphic made of a filled disc, circleCount rings, two cross lines and a sweep
 * gradient turned by rotateMatrix. A Handler loop started by startScan adds 3 degrees to angle on
 * each message, 15 ms apart, so the sweep turns at most about 200 degrees per second; message 101
 * is the only message it uses. Detaching removes pending messages. Reattaching restarts the loop
 * if startScan was ever called, because scanning is never set back to false.
 */
package com.selnovan.newplayer.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class RadarView extends View {

	private final int defaultWidth = 200;
	private final int defaultHeight = 200;
	private Paint ringPaint;
	private Paint fillPaint;
	private Matrix rotateMatrix;
	private Paint sweepPaint;
	private Shader sweepShader;

	private int circleCount = 4;
	private int radius;

	/**
	 * Colors are ARGB. The start and fill colors have zero alpha, so the disc is transparent and
	 * the sweep fades from transparent into the partly opaque blue end color.
	 */
	private int sweepStartColor = 0x0000ff00;
	private int sweepEndColor = 0xaa0085f9;
	private int ringColor = 0xffffffff;
	private int fillColor = 0x0000ff00;
	private Handler rotateHandler;
	private int angle = 0;
	private boolean scanning;

	public RadarView(Context context) {
		this(context, null);
	}

	public RadarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RadarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Each message advances the angle, asks for a redraw, rebuilds the matrix and posts the
		// next message, so the loop runs until its messages are removed.
		rotateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				angle += 3;
				postInvalidate();
				rotateMatrix.reset();
				rotateMatrix.preRotate(angle, 0, 0);
				rotateHandler.sendEmptyMessageDelayed(101, 15);
			}
		};
		initPaints();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int widthSize = measureSize(1, defaultWidth,
				widthMeasureSpec);
		final int heightSize = measureSize(0, defaultHeight,
				heightMeasureSpec);
		// The larger side is used for both, which keeps the view square; for example, a
		// wrap_content width with 10 px padding on each side gives 220 and an exact height of 150
		// gives 200, so both become 220.
		int size = Math.max(widthSize, heightSize);
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Half the smaller side, so the disc fits the view; padding is not subtracted.
		radius = Math.min(w / 2, h / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.translate(radius, radius);// 将画布坐标原点移动到中心位置
		fillPaint.setShader(null);
		canvas.drawCircle(0, 0, radius, fillPaint);
		// 画圆环
		for (int i = 0; i < circleCount; i++) {
			// Ring i has radius radius*i/circleCount, so with 4 rings and a radius of 100 the
			// rings are at 0, 25, 50 and 75.
			canvas.drawCircle(0, 0, (float) (radius * i * 1.0 / circleCount),
					ringPaint);
		}
		canvas.drawLine(-radius, 0, radius, 0, ringPaint);
		canvas.drawLine(0, radius, 0, -radius, ringPaint);

		// 扫描渐变
		sweepPaint.setShader(sweepShader);
		// 旋转矩阵
		canvas.concat(rotateMatrix);
		// The matrix is applied only after the rings and lines are drawn, so only this sweep disc
		// rotates.
		canvas.drawCircle(0, 0, radius, sweepPaint);
	}

	/**
	 * @param dimension
	 *            1 表示宽度, 其他值表示高度
	 * @param defaultSize
	 *            出现 wrap_content ，应该使用的尺寸
	 * @param measureSpec
	 *            测量的相关固有值。包含了测量模式和建议大小
	 */
	private int measureSize(int dimension, int defaultSize, int measureSpec) {
		// An EXACTLY size below defaultSize is raised to it. In the other modes specSize is
		// ignored and the result is the padding plus defaultSize.
		int resultSize = defaultSize;
		// 测量的模式 UNSPECIFIED , AT_MOST, EXACTLY
		int specMode = MeasureSpec.getMode(measureSpec);
		// 测量的建议大小(经过处理)
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {// 给出明确值，match_parent或者具体值
			// Measure at least as large as the specified size.
			resultSize = Math.max(specSize, defaultSize);
		} else {// wrap_content
			if (dimension == 1) {// 宽度
				resultSize = getPaddingLeft() + getPaddingRight()
						+ defaultSize;
			} else {// 高度
				resultSize = getPaddingTop() + getPaddingBottom() + defaultSize;
			}
		}
		return resultSize;
	}

	private void initPaints() {
		// 一个同心圆的边框颜色
		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setColor(ringColor);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(2);
		// 填充
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(fillColor);
		fillPaint.setStyle(Paint.Style.FILL);

		// 扫描区域
		// 参考点，渐变的起始颜色，渐变的终点颜色 ,标渐变颜色均匀分布

		sweepShader = new SweepGradient(0, 0, sweepStartColor,
				sweepEndColor);
		rotateMatrix = new Matrix();

		sweepPaint = new Paint();
		sweepPaint.setAntiAlias(true);
		sweepPaint.setStyle(Paint.Style.FILL);
		sweepPaint.setColor(Color.BLACK);

	}

	public void startScan() {
		scanning = true;
		// Removing pending 101 messages first keeps repeated startScan calls from running two
		// loops at once, which would double the turning speed.
		rotateHandler.removeMessages(101);
		rotateHandler.sendEmptyMessage(101);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (scanning) {
			rotateHandler.removeMessages(101);
			rotateHandler.sendEmptyMessage(101);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		rotateHandler.removeMessages(101);
		super.onDetachedFromWindow();
	}
}
