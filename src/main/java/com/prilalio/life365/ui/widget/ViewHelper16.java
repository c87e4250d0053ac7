/*
 * Adds API 16 postOnAnimation, which runs the action on the next animation frame, on top of the
 * API 14 helper.
 */
package com.prilalio.life365.ui.widget;

import android.annotation.TargetApi;
import android.view.View;

public class ViewHelper16 extends ViewHelper14 {

	public ViewHelper16(View view) {
		super(view);
	}

	@TargetApi(16)
	@Override
	public void postOnAnimation(Runnable action) {
		view.postOnAnimation(action);
	}
}
