/*
 * Custom-drawn on/off switch whose only state is isSwitchOn; setSwitch and toggleSwitch change it
 * and call invalidate to redraw. onDraw paints a pill-shaped track filling the view and a white
 * knob at its left or right end.
 */
package com.prilalio.life365.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：打开时绿色底、圆钮在右，关闭时灰色底、圆钮在左。点击由所在的行处理。
 */
public class SwitchButton extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private boolean isSwitchOn;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isSwitchOn() {
		return isSwitchOn;
	}

	public void setSwitch(boolean on) {
		isSwitchOn = on;
		invalidate();
	}

	public void toggleSwitch() {
		setSwitch(!isSwitchOn);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		mRect.set(0, 0, getWidth(), h);
		mPaint.setColor(isSwitchOn ? 0xff4cd964 : 0xffcccccc);
		// A corner radius of half the height makes both ends fully round.
		canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
		mPaint.setColor(0xffffffff);
		// The knob radius is half the height less 2 px, and its centre sits half a height in from
		// the chosen end; a 100x40 view that is on has its centre at (80, 20) with radius 18.
		canvas.drawCircle(isSwitchOn ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 2, mPaint);
	}
}
