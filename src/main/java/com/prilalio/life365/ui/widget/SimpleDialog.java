/*
 * Dialog built on one fixed layout with a title, a replaceable content area and up to two buttons.
 * setMessage inflates a text view and routes it through the overridden setContentView, which swaps
 * only the content area. Button clicks go to a DialogInterface.OnClickListener along with this
 * dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE; SimpleDialogBuilder calls these setters.
 */
package com.prilalio.life365.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.prilalio.life365.R;

/**
 * 应用统一样式的对话框：标题、内容区和取消/确定按钮。按钮不会自动关闭对话框，
 * 由监听器决定何时 dismiss()。
 */
public class SimpleDialog extends Dialog {

	private final TextView tv_dialog_title;
	private final ViewGroup rl_dialog_content;
	private final View ll_btn_wrapper;
	private final TextView tv_btn_positive;
	private final TextView tv_btn_negtive;

	public SimpleDialog(Context context) {
		super(context, android.R.style.Theme_Material_Light_Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// super is required here, because the overridden setContentView uses rl_dialog_content,
		// which has not been assigned yet at this point.
		super.setContentView(R.layout.layout_dialog_generic);
		tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
		rl_dialog_content = (ViewGroup) findViewById(R.id.rl_dialog_content);
		ll_btn_wrapper = findViewById(R.id.ll_btn_wrapper);
		tv_btn_positive = (TextView) findViewById(R.id.tv_btn_positive);
		tv_btn_negtive = (TextView) findViewById(R.id.tv_btn_negtive);
	}

	@Override
	public void setTitle(int titleId) {
		// Resolves the resource and delegates, so both overloads set the layout's title view
		// instead of the window title.
		setTitle(getContext().getText(titleId));
	}

	@Override
	public void setTitle(CharSequence title) {
		tv_dialog_title.setText(title);
	}

	public void setMessage(CharSequence message) {
		TextView messageView = (TextView) getLayoutInflater().inflate(R.layout.layout_alert_dialog_view, null);
		messageView.setText(message);
		setContentView(messageView);
	}

	/**
	 * 只替换内容区，标题与按钮不变
	 */
	@Override
	public void setContentView(View view) {
		// A view still attached elsewhere is detached first, because addView throws for a view
		// that already has a parent.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// Clearing first keeps at most one content view, so a later setMessage replaces an earlier
		// content view and the reverse.
		rl_dialog_content.removeAllViews();
		rl_dialog_content.addView(view);
	}

	public SimpleDialog setBtnGroupVisibility(int visibility) {
		ll_btn_wrapper.setVisibility(visibility);
		return this;
	}

	public void setPositiveButton(CharSequence text, OnClickListener listener) {
		setButton(tv_btn_positive, text, listener, BUTTON_POSITIVE);
	}

	public void setNegativeButton(CharSequence text, OnClickListener listener) {
		setButton(tv_btn_negtive, text, listener, BUTTON_NEGATIVE);
	}

	private void setButton(TextView button, CharSequence text, final OnClickListener listener, final int which) {
		button.setText(text);
		// Calling a setter makes its button visible; a button that is never set keeps the
		// visibility the layout gives it.
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click reports this dialog and the fixed which constant bound when the
				// button was set.
				listener.onClick(SimpleDialog.this, which);
			}
		});
	}
}
