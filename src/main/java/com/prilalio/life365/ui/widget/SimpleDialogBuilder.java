/*
 * Collects dialog settings and applies them to a new SimpleDialog in create(). Texts given as
 * resource ids are resolved when set, using the builder's context. Each create() call builds a
 * fresh dialog from the current settings, and cancelable defaults to true.
 */
package com.prilalio.life365.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * SimpleDialog 的构造器
 */
public class SimpleDialogBuilder {

	private final Context mContext;
	private CharSequence mTitle;
	private CharSequence mMessage;
	private View mContentView;
	private boolean mCancelable = true;
	private CharSequence mPositiveText, mNegativeText;
	private DialogInterface.OnClickListener mPositiveListener, mNegativeListener;

	public SimpleDialogBuilder(Context context) {
		mContext = context;
	}

	public SimpleDialogBuilder setTitle(int titleId) {
		mTitle = mContext.getText(titleId);
		return this;
	}

	public SimpleDialogBuilder setMessage(int messageId) {
		mMessage = mContext.getText(messageId);
		return this;
	}

	public SimpleDialogBuilder setMessage(String message) {
		mMessage = message;
		return this;
	}

	public SimpleDialogBuilder setContentView(View view) {
		mContentView = view;
		return this;
	}

	public SimpleDialogBuilder setCancelable(boolean cancelable) {
		mCancelable = cancelable;
		return this;
	}

	public SimpleDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		mPositiveText = mContext.getText(textId);
		mPositiveListener = listener;
		return this;
	}

	public SimpleDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		mNegativeText = mContext.getText(textId);
		mNegativeListener = listener;
		return this;
	}

	public SimpleDialog create() {
		SimpleDialog dialog = new SimpleDialog(mContext);
		if (mTitle != null) {
			dialog.setTitle(mTitle);
		}
		// The message goes in before the content view, so when both are set the content view
		// replaces the message in the single content area.
		if (mMessage != null) {
			dialog.setMessage(mMessage);
		}
		if (mContentView != null) {
			dialog.setContentView(mContentView);
		}
		// A button is added only when its listener is non-null; setting its text alone does not
		// show it.
		if (mPositiveListener != null) {
			dialog.setPositiveButton(mPositiveText, mPositiveListener);
		}
		if (mNegativeListener != null) {
			dialog.setNegativeButton(mNegativeText, mNegativeListener);
		}
		// Applied to every dialog, so it stays true unless setCancelable(false) was called.
		dialog.setCancelable(mCancelable);
		return dialog;
	}
}
