/*
 * Draws a crop overlay. The view is darkened everywhere outside a square that is centred
 * vertically and inset 50 pixels from the left and right edges, and the square is outlined with
 * thin white lines. The inset is written as the literal 50, the same value as BORDERDISTANCE.
 */
package com.prilalio.life365.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 裁剪区域
 */
public class ClipView extends View {

	/**
	 * 边框距离
	 */
	public static final int BORDERDISTANCE = 50;

	private Paint mPaint = new Paint();

	public ClipView(Context context) {
		this(context, null);
	}

	public ClipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();

		// The side is the width minus 50 on each side. For example, width 720 and height 1280 give
		// side 620, top 330, bottom 950, a left strip from 0 to 50 and a right strip from 670 to
		// 720.
		int borderlength = width - 100;

		// 画透明框之外的半透明黑色区域
		mPaint.setColor(0xaa000000);
		// 上
		canvas.drawRect(0, 0, width, (height - borderlength) / 2, mPaint);
		// 下
		canvas.drawRect(0, (height + borderlength) / 2, width, height, mPaint);
		// 左
		canvas.drawRect(0, (height - borderlength) / 2, 50, (height + borderlength) / 2, mPaint);
		// 右
		canvas.drawRect(50 + borderlength, (height - borderlength) / 2, width, (height + borderlength) / 2, mPaint);
		// 画一个白色的“空心”正方形
		mPaint.setColor(Color.WHITE);
		// Stroke width applies only to the four outline lines; the filled rectangles above ignore
		// it.
		mPaint.setStrokeWidth(2);
		canvas.drawLine(50, (height - borderlength) / 2, width - 50, (height - borderlength) / 2, mPaint);
		canvas.drawLine(50, (height + borderlength) / 2, width - 50, (height + borderlength) / 2, mPaint);
		canvas.drawLine(50, (height - borderlength) / 2, 50, (height + borderlength) / 2, mPaint);
		canvas.drawLine(width - 50, (height - borderlength) / 2, width - 50, (height + borderlength) / 2, mPaint);
	}

}
