/*
 * Draws text on a transparent surface layered above the window and uses it to show the path of
 * each file found while walking a directory tree. The constructor reads text color and size from
 * the MyView styleable. onMeasure registers the surface callback, builds the paints and estimates
 * how many characters fit across the width. surfaceCreated and surfaceDestroyed toggle running,
 * the only signal that stops the walk. run walks filePath breadth-first and calls drawFileName for
 * each plain file, so setFilePath must be called first.
 */
package com.selnovan.newplayer.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.util.LinkedList;

public class MySuface extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {
	private Context context;
	private SurfaceHolder holder;
	private Canvas canvas;
	private boolean running;
	private Paint textPaint;
	private Paint clearPaint;
	private float textSize;
	private int textColor;
	private TextPaint measurePaint;
	private float charWidth;
	private float charCount;
	private int viewHeight;
	private int viewWidth;
	private Rect textBounds;
	private String filePath;

	public MySuface(Context context) {
		this(context, null);
	}

	public MySuface(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Together with the TRANSLUCENT format set in onMeasure, this puts the surface above the
		// window with see-through areas.
		this.setZOrderOnTop(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
		this.setKeepScreenOn(true);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				com.selnovan.newplayer.R.styleable.MyView);
		// Indexes 0 and 1 are the first two attributes of the MyView styleable; the defaults are
		// white and 40 px.
		textColor = ta.getColor(0, Color.WHITE);
		textSize = ta.getDimension(1, 40);
		ta.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.i("TTT", "============onMeasure===============");
		holder = getHolder();
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.addCallback(this);
		measurePaint = new TextPaint();
		measurePaint.setTextSize(textSize);
		// The width of "x" serves as a per-character estimate; for example, a 600 px wide view
		// with an x 20 px wide gives a charCount of 30.
		charWidth = Layout.getDesiredWidth("x", measurePaint);
		charCount = getMeasuredWidth() / charWidth;
		Log.i("TTT", "能容纳的长度个数:" + charCount);

		clearPaint = new Paint();
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		textPaint = new Paint();
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		textPaint.setStrokeWidth(30);
		textPaint.setAntiAlias(true);
		textPaint.setDither(true);
		// getTextBounds below overwrites these bounds with the tight box of the sample string;
		// only its height is used later, to center text vertically.
		textBounds = new Rect(0, 0, viewWidth, viewHeight);
		// 超始位置,也就是要绘制的字符串起始位置。截止位置, 也就是要绘制的字符串结束位置
		// 外接矩形将指的是能够刚好容纳文字的一个矩形框
		// 将指定的字符串的呈左下角指定坐标的矩形框放在bounds对应的矩形框中
		String tempString = "\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u559d";
		textPaint.getTextBounds(tempString, 0, tempString.length(), textBounds);
		try {
			Log.i("TTT", "=============================");
			Log.i("TTT", "长：" + viewHeight + ",宽:" + viewWidth);
			// lockCanvas returns null when the surface is not ready; the resulting exception is
			// caught, and the finally block posts only a non-null canvas.
			canvas = holder.lockCanvas();
			// A baseline at half the view height plus half the text height places the text roughly
			// centered vertically.
			canvas.drawText(tempString, 0, getHeight() / 2
					+ textBounds.height() / 2, textPaint);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null)
				holder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// scanFiles checks running before each entry, so destroying the surface ends the walk at
		// the next file.
		running = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		running = false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// These sizes are only logged and used as the initial textBounds.
		viewWidth = w;
		viewHeight = h;

	}

	public void setFilePath(String filepath) {
		this.filePath = filepath;
	}

	@Override
	public void run() {
		scanFiles(filePath);
	}

	/**
	 * Handles the root's entries first, drawing files and queueing subdirectories, then drains the
	 * queue first-in first-out, so directories are visited level by level. listFiles returns null
	 * for unreadable directories: at the root this becomes an empty array, and such queued
	 * directories are skipped. The counts are only printed at the end.
	 */
	private void scanFiles(String rootPath) {
		int filecount = 0;
		int dircount = 0;
		File file = new File(rootPath);
		if (file.exists()) {
			// 查找Root目录下的文件
			LinkedList<File> list = new LinkedList<File>();
			File[] files = file.listFiles();
			if (files == null) {
				files = new File[0];
			}
			for (File rootfile : files) {
				// Checked per entry so a destroyed surface stops the walk even partway through a
				// directory.
				if (running) {
					if (rootfile.isDirectory()) {
						System.out.println("文件夹:" + rootfile.getAbsolutePath());
						list.add(rootfile);
						dircount++;
					} else {
						System.out.println("文件:" + rootfile.getAbsolutePath());
						drawFileName(rootfile.getAbsolutePath());
						filecount++;
					}
				} else {
					break;
				}
			}
			// 遍历剩余目录
			while (!list.isEmpty() && running) {
				File temp_file = list.removeFirst();
				files = temp_file.listFiles();
				if (files == null) {
					continue;
				}
				for (File file2 : files) {
					if (running) {
						if (file2.isDirectory()) {
							System.out.println("文件夹:"
									+ file2.getAbsolutePath());
							list.add(file2);
							dircount++;
						} else {
							System.out.println("文件:" + file2.getAbsolutePath());
							drawFileName(file2.getAbsolutePath());
							filecount++;
						}
					} else {
						break;
					}
				}

			}

		} else {
			System.out.println("文件不存在!");
		}
		System.out.println("文件夹共有:" + dircount + ",文件共有:" + filecount);
	}

	public void drawFileName(String path) {
		try {
			Log.i("TTT", "=============================");
			Log.i("TTT", "长：" + viewHeight + ",宽:" + viewWidth);
			canvas = holder.lockCanvas();
			// Painting with the CLEAR transfer mode wipes the previous name to transparent before
			// the next one is drawn.
			canvas.drawPaint(clearPaint);
			String tempString = path;
			// Long paths keep the first charCount/1.5 characters, five dots and the last 10
			// characters; for example, with charCount 30, a 40-character path becomes 20 + 5 + 10
			// = 35 characters.
			if (tempString.length() >= charCount - 2) {
				tempString = tempString.substring(0, (int) (charCount / 1.5))
						+ "....."
						+ tempString.substring(path.length() - 10,
								path.length());
			}
			canvas.drawText(tempString, 0, getHeight() / 2
					+ textBounds.height() / 2, textPaint);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null)
				holder.unlockCanvasAndPost(canvas);
		}
	}
}
