/*
 * Builds pop-up and dismiss animations for map info-window circles. Each one is a scale and a fade
 * run together over 300 ms in one AnimationSet. The public methods differ only in direction and in
 * pivot.
 */
package com.prilalio.life365.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * 地图信息窗口的弹出与收起动画：大圆从给定的相对中心点缩放，两侧小圆从靠近大圆的一侧缩放。
 */
public class MapPopAnimUtils {

	private static final int DURATION = 300;

	public static void bigCircleShowUp(View view, float pivotX, float pivotY) {
		view.startAnimation(scale(0f, 1f, pivotX, pivotY));
	}

	public static void bigCircleDismiss(View view, float pivotX, float pivotY) {
		view.startAnimation(scale(1f, 0f, pivotX, pivotY));
	}

	public static void smallCircleShowUp(View view, boolean isRight) {
		// Pivots are fractions of the view's own size. 0f anchors the left edge, 1f the right edge
		// and 0.5f the vertical middle, so a right-side circle grows from its left edge.
		view.startAnimation(scale(0f, 1f, isRight ? 0f : 1f, 0.5f));
	}

	public static void smallCircleDismiss(View view, boolean isRight) {
		view.startAnimation(scale(1f, 0f, isRight ? 0f : 1f, 0.5f));
	}

	private static Animation scale(float from, float to, float pivotX, float pivotY) {
		// true makes both child animations share the set's interpolator.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(from, to, from, to,
				Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY));
		// The fade reuses the scale's endpoints, so the view fades in as it grows from 0 and fades
		// out as it shrinks. Without fillAfter, a dismissed view springs back once the animation
		// ends, so callers must hide it themselves.
		set.addAnimation(new AlphaAnimation(from, to));
		set.setDuration(DURATION);
		return set;
	}
}
