/*
 * Shows the signed-in account's settings screen: it fills in the user name, opens sub-pages and
 * web pages from row clicks, keeps the user-experience switch in step with the server, and handles
 * logout. loadData reads the switch state from the server through ApiClient. A row click flips the
 * switch first and then posts the new value, undoing the flip if the server answers with a nonzero
 * error. Logout runs through a confirm dialog built in initViews. Confirming clears the current
 * user and object, stops JPush, marks the logout in LoadPref and restarts at the login page in a
 * cleared task.
 */
package com.prilalio.life365.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.GlobalNetErrorHandler;
import com.prilalio.life365.ui.widget.SimpleDialog;
import com.prilalio.life365.ui.widget.SimpleDialogBuilder;
import com.prilalio.life365.ui.widget.SwitchButton;
import com.prilalio.life365.utils.LoadPref;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseActivity {

	/**
	 * 当前用户手机号
	 */
	private TextView tv_cur_user_account;

	/** 参加用户体验项目开关按钮 */
	private SwitchButton sb_join_user_ex_proj;

	/**
	 * 退出登录确认dialog
	 */
	private SimpleDialog mLogoutAlertDialog;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_settings);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	protected void initViews() {
		super.setupActionBar(getText(R.string.title_settings).toString(),
				1, R.mipmap.ic_actionbar_back,
				-1);

		tv_cur_user_account = (TextView) findViewById(R.id.tv_cur_user_account);
		// mCurUser comes from the base class and can be null here; the account line then keeps
		// whatever text the layout gives it.
		if (mCurUser != null) {
			tv_cur_user_account.setText(mCurUser.getUserName());
		}
		sb_join_user_ex_proj = (SwitchButton)findViewById(R.id.sb_join_user_ex_proj);

		TextView alertText = (TextView) mInflater.inflate(
				R.layout.layout_alert_dialog_view, null);
		alertText.setText(R.string.logout_alert);

		// Built once here and only shown from onClick, so every logout click reuses the same
		// dialog and listeners.
		mLogoutAlertDialog = new SimpleDialogBuilder(mContext)
				.setContentView(alertText)
				.setTitle(R.string.prompt)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(mContext,
										LoginActivity.class);
								// NEW_TASK with CLEAR_TASK empties the current task, so pressing
								// back on the login page cannot return to this or any earlier
								// logged-in screen.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								// Both base-class fields are cleared before the login page starts,
								// so this activity no longer holds the logged-out account.
								mCurUser = null;
								mCurObject = null;

								// stopPush is called only while push is running, so repeated
								// logouts do not stop it again.
								if (!JPushInterface.isPushStopped(mContext)) {
									JPushInterface.stopPush(mContext);
								}

								// SplashActivity reads this flag on the next launch and skips
								// auto-login when it is set.
								LoadPref.getInstance().beginTransaction()
										.setLastFromLogout(true).commit();

								startActivity(intent);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ab_left_btn:
			exit();
			break;
		case R.id.rl_settings_set_pwd:
			startActivity(new Intent(mContext, SetPwdActivity.class));
			break;
		case R.id.rl_settings_offline_map:
			startActivity(new Intent(mContext, OfflineMapActivity.class));
			break;
		case R.id.rl_settings_msg_notify_set:
			startActivity(new Intent(mContext, MsgNotifierSettingsActivity.class));
			break;
		// The feedback and agreement rows both open WebActivity, passing the page address as the
		// url extra and a string resource as the title extra.
		case R.id.rl_settings_feedback:
			startActivity(new Intent(mContext, WebActivity.class)
					.putExtra("url", "http://www.app-site.example/m_idea.html")
					.putExtra("title",
							getString(R.string.slide_menu_item_feedback)));
			break;
		case R.id.rl_settings_user_agreement:
			startActivity(new Intent(mContext, WebActivity.class)
					.putExtra("url",
							"http://web.app-site.example/apkdownload/agreement.html")
					.putExtra("title",
							getString(R.string.settings_user_agreement)));
			break;
		case R.id.rl_settings_join_user_ex_proj:
			// The switch is flipped before the request, so the screen shows the new value at once.
			// Example: switch off, row clicked, switch shows on and true is posted; if the reply
			// has error 2, ExperienceSettings_Post sets it back to off.
			sb_join_user_ex_proj.toggleSwitch();
			ExperienceSettings_Post(sb_join_user_ex_proj.isSwitchOn());
			break;
		case R.id.tv_btn_logout:
			mLogoutAlertDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void handleData() {
		loadData();
	}

	/**
	 * 加载用户体验项目状态
	 */
	private void loadData() {
		// Requires mCurUser to be non-null, since getUserId is called on it directly.
		ApiClient.ExperienceSettings(mCurUser.getUserId(), new ApiClient.OnReqStartListener() {
			
			@Override
			public void onReqStart() {
			}
		}, new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				mProgressDialog.dismiss();
				try {
					// Only error equal to 0 counts as success, and result must then be a boolean.
					// A JSONException is only logged and leaves the switch as it was.
					if (response.has("error") && response.getInt("error") == 0) {
						boolean isUserExEnable = response.getBoolean("result");
						sb_join_user_ex_proj.setSwitch(isUserExEnable);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
	}

	/**
	 * 发送更新用户体验状态请求
	 * @param isJoin
	 */
	private void ExperienceSettings_Post(final boolean isJoin) {
		ApiClient.ExperienceSettings_Post(mCurUser.getUserId(), isJoin, new ApiClient.OnReqStartListener() {
			
			@Override
			public void onReqStart() {
				// The progress dialog opens when the request starts and is dismissed in
				// onResponse. The same dialog is passed to GlobalNetErrorHandler for the error
				// path.
				mProgressDialog.setMessage("").show();
			}
		}, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mProgressDialog.dismiss();
				try {
					// 服务器未接受时开关退回原状态，并提示原因
					if (response.has("error") && response.getInt("error") != 0) {
						sb_join_user_ex_proj.setSwitch(!isJoin);
						mToast.toastMsg(response.optString("reason"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
	}
	
	private void exit() {
		// overridePendingTransition is called right after finish so that closing uses the
		// push_down animation.
		finish();
		overridePendingTransition(R.anim.push_remain, R.anim.push_down);
	}

	@Override
	public void onBackPressed() {
		exit();
		super.onBackPressed();
	}
}
