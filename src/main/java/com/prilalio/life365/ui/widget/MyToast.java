/*
 * Shows short toasts through one static Toast shared by every instance, so each new message
 * cancels whatever message is still on screen. getInstance creates a fresh wrapper on every call,
 * holding the application context.
 */
package com.prilalio.life365.ui.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息，新的提示替换还在显示的旧提示
 */
public class MyToast {

	private static Toast sToast;

	private final Context mContext;

	private MyToast(Context context) {
		mContext = context.getApplicationContext();
	}

	public static MyToast getInstance(Context context) {
		return new MyToast(context);
	}

	public void toastMsg(int resId) {
		toastMsg(mContext.getText(resId));
	}

	public void toastMsg(CharSequence msg) {
		if (sToast != null) {
			sToast.cancel();
		}
		sToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		sToast.show();
	}
}
