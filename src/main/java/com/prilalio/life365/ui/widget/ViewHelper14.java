/*
 * Overrides the default view helper to call the View methods added in API 11 and 14 directly, for
 * horizontal scrolling and hardware-acceleration checks.
 */
package com.prilalio.life365.ui.widget;

import android.annotation.TargetApi;
import android.view.View;

public class ViewHelper14 extends ViewHelperFactory.ViewHelperDefault {

	public ViewHelper14(View view) {
		super(view);
	}

	@TargetApi(14)
	@Override
	public void setScrollX(int value) {
		view.setScrollX(value);
	}

	@TargetApi(11)
	@Override
	public boolean isHardwareAccelerated() {
		return view.isHardwareAccelerated();
	}
}
