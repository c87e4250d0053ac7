/*
 * Modal loading dialog with an untitled window and a single line of message text. Both setMessage
 * overloads return the dialog so a call can be chained straight into show(), and touching outside
 * the dialog does not cancel it.
 */
package com.prilalio.life365.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.prilalio.life365.R;

/**
 * 加载中对话框：转圈和一行提示文字
 */
public class MGProgressDialog extends Dialog {

	private final TextView tv_progress;

	public MGProgressDialog(Context context) {
		super(context, android.R.style.Theme_Material_Light_Dialog);
		// Window features have to be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_progress_generic);
		setCanceledOnTouchOutside(false);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
	}

	public MGProgressDialog setMessage(int resId) {
		tv_progress.setText(resId);
		return this;
	}

	public MGProgressDialog setMessage(String msg) {
		tv_progress.setText(msg);
		return this;
	}
}
