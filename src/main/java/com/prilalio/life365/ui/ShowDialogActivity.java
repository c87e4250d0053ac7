/*
 * Shows a pushed message in a non-cancelable dialog over an activity that sets no layout of its
 * own. The text and type come from the launching intent, or from saved state after recreation, and
 * are saved again in onSaveInstanceState. initViews builds the dialog and handleData shows it, so
 * the dialog must exist before handleData runs. Both buttons and the back key go through exit,
 * which closes the dialog, calls AppUtils.stopPlay and finishes. The view button then opens the
 * message box for type "1" or the splash page for any other type.
 */
package com.prilalio.life365.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.prilalio.life365.R;
import com.prilalio.life365.ui.widget.SimpleDialog;
import com.prilalio.life365.ui.widget.SimpleDialogBuilder;
import com.prilalio.life365.utils.AppUtils;

/**
 * 显示推送消息对话框页面
 */
public class ShowDialogActivity extends BaseActivity {

	/**
	 * 推送消息内容
	 */
	private String mMsgContent;
	
	/**
	 * 推送消息类型，"1"时跳转到消息盒子
	 */
	private String mMsgType;

	private SimpleDialog mPushMsgDialog;

	@Override
	public void setContentView() {
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// The "" defaults apply only to keys missing from the saved bundle. On the intent path
			// getStringExtra returns null for a missing extra.
			mMsgContent = savedInstanceState.getString("msgContent", "");
			mMsgType = savedInstanceState.getString("msgType", "");
		} else {
			mMsgContent = getIntent().getStringExtra("msgContent");
			mMsgType = getIntent().getStringExtra("msgType");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("msgContent", mMsgContent);
		outState.putString("msgType", mMsgType);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		mPushMsgDialog = new SimpleDialogBuilder(mContext)
				.setTitle(R.string.push_msg_dialog_title)
				.setMessage(mMsgContent)
				.setCancelable(false)
				.setPositiveButton(R.string.push_msg_dialog_postive_btn_check,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// exit runs first, so this activity is already finishing and is
								// not left under the new page.
								exit();
								redirectTo();
							}
						})
				.setNegativeButton(R.string.push_msg_dialog_negtive_btn_ignore,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								exit();
							}
						}).create();

		mPushMsgDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				/* 拦截所有按键，按返回键时退出 */
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					exit();
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	private void exit() {
		// The isShowing check lets exit be reached from the buttons, the key listener or
		// onBackPressed without dismissing a dialog that is already closed.
		if (mPushMsgDialog.isShowing()) {
			mPushMsgDialog.dismiss();
		}
		AppUtils.stopPlay();
		finish();
		// An enter animation of 0 means the page underneath appears without animation while this
		// one plays anim_dialog_hide.
		overridePendingTransition(0, R.anim.anim_dialog_hide);
	}

	@Override
	public void onBackPressed() {
		exit();
	}
	
	/**
	 * 跳转到某页面
	 */
	protected void redirectTo() {
		
		// Any type other than "1" reopens the app through SplashActivity. Both intents carry
		// NEW_TASK.
		if (mMsgType.equals("1")) {
			startActivity(new Intent(mContext, MsgBoxActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else {
			startActivity(new Intent(mContext, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	@Override
	public void handleData() {
		mPushMsgDialog.show();
	}
}
