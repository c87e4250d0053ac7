/*
 * Holds ViewHelperDefault, which wraps one view with fallback behaviour: setScrollX scrolls while
 * keeping the current Y, hardware acceleration is reported as off, and postOnAnimation posts the
 * action after a 10 ms delay.
 */
package com.prilalio.life365.ui.widget;

import android.view.View;

/**
 * 按系统版本使用的视图辅助方法：ViewHelper14、ViewHelper16 覆盖新版本才有的方法
 */
public class ViewHelperFactory {

	public static class ViewHelperDefault {

		protected View view;

		public ViewHelperDefault(View view) {
			this.view = view;
		}

		public void setScrollX(int value) {
			view.scrollTo(value, view.getScrollY());
		}

		public boolean isHardwareAccelerated() {
			return false;
		}

		public void postOnAnimation(Runnable action) {
			view.postDelayed(action, 10);
		}
	}
}
