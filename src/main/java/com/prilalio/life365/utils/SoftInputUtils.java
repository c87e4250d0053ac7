/*
 * Shows and hides the on-screen keyboard through the InputMethodManager system service.
 */
package com.prilalio.life365.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInputUtils {

	public static void requestFocus(Context context, View view) {
		view.requestFocus();
		// The view takes focus first so the keyboard has a target. SHOW_IMPLICIT marks this as a
		// request the user did not make directly.
		inputMethodManager(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void showSoftInput(Context context) {
		// This toggles, so if the keyboard is already showing, it gets hidden instead.
		inputMethodManager(context).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	public static void hideSoftInput(Context context) {
		// The context must be an Activity, or the cast throws. With no focused view, nothing is
		// hidden.
		View focus = ((Activity) context).getCurrentFocus();
		if (focus != null) {
			inputMethodManager(context).hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	private static InputMethodManager inputMethodManager(Context context) {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
