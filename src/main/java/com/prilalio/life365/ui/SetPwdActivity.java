/*
 * Lets a signed-in user change their password. handleSubmit first checks the old password against
 * the plain password held in mCurUser, then checks the new password's length and that both entries
 * match. It then sends the change through ApiClient.UpdateUserPassword with inline start and
 * success callbacks; network errors go to GlobalNetErrorHandler. A success reply shows a
 * non-cancelable dialog built in initViews. Confirming it blanks the stored password, stops JPush,
 * marks the next login screen as reached by logout, and restarts at LoginActivity in a fresh task.
 */
package com.prilalio.life365.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.j256.ormlite.dao.Dao;
import com.prilalio.life365.MGApp;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.GlobalNetErrorHandler;
import com.prilalio.life365.bean.User;
import com.prilalio.life365.ui.widget.EditTextView;
import com.prilalio.life365.ui.widget.SimpleDialog;
import com.prilalio.life365.ui.widget.SimpleDialogBuilder;
import com.prilalio.life365.utils.LoadPref;
import com.prilalio.life365.utils.SoftInputUtils;
import com.prilalio.life365.utils.StringUtils;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPwdActivity extends BaseActivity {

	private EditTextView et_old_pwd, et_new_pwd, et_new_pwd_again;
	//修改成功时的退出登录提示窗口
	private SimpleDialog mLogoutAlertDialog;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_set_pwd);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_set_pwd).toString(),
				1, R.mipmap.ic_actionbar_back, -1);
		et_old_pwd =(EditTextView) findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditTextView) findViewById(R.id.et_new_pwd);
		et_new_pwd_again = (EditTextView) findViewById(R.id.et_new_pwd_again);
		
		// Inflated with no parent because it only serves as the dialog's content view.
		TextView tvAlertText = (TextView)mInflater.inflate(R.layout.layout_alert_dialog_view, null);
		tvAlertText.setText(R.string.logout_alert_set_pwd_success);
		//修改成功对话框
		mLogoutAlertDialog = new SimpleDialogBuilder(mContext)
				.setContentView(tvAlertText)
				.setTitle(R.string.prompt)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 转到登录页面
								dialog.dismiss();
								Intent intentToLogin = new Intent(mContext,
										LoginActivity.class);
								// NEW_TASK together with CLEAR_TASK removes every existing
								// activity, so Back cannot return to screens from the logged-in
								// session.
								intentToLogin.setFlags(
										Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								//清空密码
								mCurUser.setUserPwdPlain("");
								try {
									Dao<User, String> userDao = User.getDao(MGApp.getHelper());
									userDao.update(mCurUser);	//更新本地用户密码为空
								} catch (SQLException e) {
									e.printStackTrace();
								}
								//清空全局的用户数据
								mCurUser = null;
								mCurObject = null;
								// stopPush is called only when push is still running.
								if (!JPushInterface.isPushStopped(mContext)) {
									JPushInterface.stopPush(mContext); //停止接收推送消息
								}
								// The flag is committed before LoginActivity starts, so it is
								// already set when that screen opens.
								LoadPref.getInstance().beginTransaction()
										.setLastFromLogout(true).commit(); // 标记是从注销动作跳转过去的
								startActivity(intentToLogin);
							}
						}).create();	
	}

	@Override
	public void handleData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ab_left_btn:
			finish();
			break;
		case R.id.tv_btn_confirmation:
			handleSubmit();
			break;
		default:
			break;
		}
	}

	private void handleSubmit() {
		// Checks run in order and the first failure wins. A wrong old password is caught locally,
		// without a network call, and its field is cleared.
		if (StringUtils.isEmpty(et_old_pwd.getText())) {  // 提示先输入密码
			mToast.toastMsg(R.string.input_old_pwd_first);
			SoftInputUtils.requestFocus(mContext, et_old_pwd);
		} else if (!et_old_pwd.getText().toString().equals(mCurUser.getUserPwdPlain())) {  //密码错误
			mToast.toastMsg(R.string.input_old_pwd_error);
			et_old_pwd.setText("");
			SoftInputUtils.requestFocus(mContext, et_old_pwd);
		} else if (et_new_pwd.getText().toString().length() < 6
				|| et_new_pwd.getText().toString().length() > 20) {  //密码长度没有达到设定的范围
			mToast.toastMsg(R.string.input_new_pwd_alert);
			SoftInputUtils.requestFocus(mContext, et_new_pwd);
		} else if (!et_new_pwd.getText().toString()
				.equals(et_new_pwd_again.getText().toString())) {  //两次输入密码不一致
			mToast.toastMsg(R.string.input_new_pwd_not_same);
			et_new_pwd_again.setText("");
			SoftInputUtils.requestFocus(mContext, et_new_pwd_again);
		} else {
			//两次密码一致，提交修改
			ApiClient.UpdateUserPassword(mCurUser.getUserName(),
					et_old_pwd.getText().toString(),
					et_new_pwd.getText().toString(),
					new ApiClient.OnReqStartListener() {

						@Override
						public void onReqStart() {
							mProgressDialog.setMessage(R.string.submit).show();	
						}
					}, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							mProgressDialog.dismiss();
							try {
								if (response.has("error")) {
									// A missing key or a non-zero code only dismisses the progress
									// dialog, with no message.
									if(response.getInt("error") == 0){
										mLogoutAlertDialog.show();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, GlobalNetErrorHandler.getInstance(mContext, mCurUser,
							mProgressDialog));
		}
	}
}
