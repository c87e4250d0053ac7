/*
 * Signs a user in with phone number and password, then sends them to the main map screen or to
 * adding a watch. Saved accounts are read through the User DAO in initData, which must run before
 * initViews builds the account drop-down and before handleData fills in the last-used account.
 * login() posts the credentials. On success it stores the user, the login preferences and the
 * token, then chains into reqUserObjList(), which picks the next screen from the watch list and
 * clears the task. A login can also start from registration extras or from an "auto_login" event,
 * so the activity stays on the event bus until onDestroy.
 */
package com.prilalio.life365.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.prilalio.life365.MGApp;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.GlobalNetErrorHandler;
import com.prilalio.life365.bean.MGObject;
import com.prilalio.life365.bean.User;
import com.prilalio.life365.ui.widget.EditTextView;
import com.prilalio.life365.utils.LoadPref;
import com.prilalio.life365.utils.PhoneUtils;
import com.prilalio.life365.utils.SettingsPref;
import com.prilalio.life365.utils.StringUtils;
import com.prilalio.life365.utils.UserPref;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录页面。登录成功后取监护对象列表：有手表进入主页，没有则进入添加手表页面。
 * 记住密码时保存明文密码，下次启动自动登录。
 */
public class LoginActivity extends BaseActivity {

	private AutoCompleteTextView actv_tel_num;
	private EditTextView et_pwd;
	private CheckBox cb_remmeber_pwd;
	/**
	 * Starts as an empty list, so the drop-down and fillAccount still work if the DAO query fails
	 * and leaves it unchanged.
	 */
	private List<User> mSavedUsers = new ArrayList<User>();

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		try {
			// A failed query is only logged, and the screen then offers no remembered accounts.
			mSavedUsers = User.getDao(MGApp.getHelper()).queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.login).toString(), 1, R.mipmap.ic_actionbar_back, -1);
		iv_ab_left_btn.setVisibility(View.INVISIBLE);
		actv_tel_num = (AutoCompleteTextView) findViewById(R.id.actv_tel_num);
		et_pwd = (EditTextView) findViewById(R.id.et_pwd);
		cb_remmeber_pwd = (CheckBox) findViewById(R.id.cb_remmeber_pwd);
		List<String> userNames = new ArrayList<String>();
		for (User user : mSavedUsers) {
			userNames.add(user.getUserName());
		}
		// The drop-down holds only user names; picking one goes through fillAccount, which also
		// restores that account's stored password.
		actv_tel_num.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, userNames));
		actv_tel_num.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				fillAccount((String) parent.getItemAtPosition(position));
			}
		});
		((CheckBox) findViewById(R.id.cb_see_pwd)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the password as plain text; unchecked masks it again.
				et_pwd.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
						: PasswordTransformationMethod.getInstance());
			}
		});
	}

	@Override
	public void handleData() {
		// If the last login name matches no saved user, only the phone field is filled.
		fillAccount(LoadPref.getInstance().getLastLoginUserId());
		// A non-empty "pwd" extra means the caller passed credentials, so login starts at once
		// with the "telNum" extra.
		if (!StringUtils.isEmpty(getIntent().getStringExtra("pwd"))) {
			// 注册成功后直接登录
			login(getIntent().getStringExtra("telNum"), getIntent().getStringExtra("pwd"));
		}
	}

	/**
	 * 填入保存过的账号及其密码
	 */
	private void fillAccount(String userName) {
		actv_tel_num.setText(userName);
		for (User user : mSavedUsers) {
			// Every saved user with a matching name is applied, so with duplicate names the last
			// match wins; the remember box is checked only when a stored password exists.
			if (user.getUserName().equals(userName)) {
				et_pwd.setText(user.getUserPwdPlain());
				cb_remmeber_pwd.setChecked(!StringUtils.isEmpty(user.getUserPwdPlain()));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_btn_login:
				handleLogin();
				break;
			case R.id.iv_account_select:
				actv_tel_num.showDropDown();
				break;
			case R.id.tv_btn_forgot_pwd:
				startActivity(new Intent(mContext, SetNewPwdActivity.class));
				break;
			case R.id.tv_btn_reg:
				startActivity(new Intent(mContext, RegisterActivity.class));
				break;
			default:
				break;
		}
	}

	private void handleLogin() {
		String tel = actv_tel_num.getText().toString().trim();
		String pwd = et_pwd.getText().toString();
		// Nothing happens unless the phone check passes; the password is not trimmed, unlike the
		// phone number.
		if (PhoneUtils.validatePhoneNum(tel, actv_tel_num)) {
			if (StringUtils.isEmpty(pwd)) {
				mToast.toastMsg(R.string.account_check_info_password_error_null);
				et_pwd.requestFocus();
			} else {
				login(tel, pwd);
			}
		}
	}

	/**
	 * 找回密码成功后用新密码自动登录
	 */
	@Subcriber(tag = "auto_login")
	private void autoLogin(User user) {
		// Fills the fields so they show the credentials being sent.
		actv_tel_num.setText(user.getUserName());
		et_pwd.setText(user.getUserPwdPlain());
		login(user.getUserName(), user.getUserPwdPlain());
	}

	private void login(final String tel, final String pwd) {
		ApiClient.loginInternel(tel, pwd, new ApiClient.OnReqStartListener() {
			@Override
			public void onReqStart() {
				mProgressDialog.setMessage(R.string.login_loading).show();
			}
		}, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// error 0 means success; any other value closes the dialog and shows the
					// server's reason.
					if (response.getInt("error") == 0) {
						User user = JSON.parseObject(response.getJSONObject("result").toString(), User.class);
						boolean isRemember = cb_remmeber_pwd.isChecked();
						// The saved copy keeps the plain password only when remember is checked;
						// it is then put back on the in-memory user so setCurUser gets the full
						// credentials.
						user.setUserPwdPlain(isRemember ? pwd : "");
						User.getDao(MGApp.getHelper()).createOrUpdate(user);
						user.setUserPwdPlain(pwd);
						// One committed transaction records the last account for prefill and
						// whether this account may log in automatically, and clears the
						// from-logout flag.
						LoadPref.getInstance().beginTransaction().setLastLoginUserId(user.getUserName())
								.setUserCanAutoLogin(user.getUserName(), isRemember).setLastFromLogout(false).commit();
						UserPref.getInstance().setUserID(user.getUserId());
						SettingsPref.getInstance().beginTransaction().setCurLoginedUserId(user.getUserId()).commit();
						// Push delivery is resumed only if it had been stopped.
						if (JPushInterface.isPushStopped(mContext)) {
							JPushInterface.resumePush(mContext);
						}
						setCurUser(user);
						// The token is set before the object-list request below is issued.
						ApiClient.setToken(user.getAuthToken());
						// The progress dialog stays open; reqUserObjList dismisses it when its
						// reply arrives.
						reqUserObjList();
					} else {
						mProgressDialog.dismiss();
						mToast.toastMsg(response.getString("reason"));
					}
				} catch (JSONException e) {
					// Parse or save failures only close the dialog and log, so the user stays on
					// this screen.
					mProgressDialog.dismiss();
					e.printStackTrace();
				} catch (SQLException e) {
					mProgressDialog.dismiss();
					e.printStackTrace();
				}
			}
		}, GlobalNetErrorHandler.getInstance(mContext, null, mProgressDialog));
	}

	/**
	 * 取监护对象列表，有手表进入主页，没有则去添加手表
	 */
	private void reqUserObjList() {
		// mCurUser here is the user set by setCurUser just before this call.
		ApiClient.getUserObjList(mCurUser.getUserId(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mProgressDialog.dismiss();
				try {
					Intent intent = new Intent();
					// Any non-zero error is treated as having no watch: a toast, then the
					// add-watch screen with isFromLogin set.
					if (response.getInt("error") == 0) {
						List<MGObject> userObjs = JSON.parseArray(response.getJSONObject("result")
								.getJSONArray("objects").toString(), MGObject.class);
						setUserObjList(userObjs);
						// The first object in the returned list becomes the current one.
						setCurObject(userObjs.get(0));
						intent.setClass(mContext, MainActivity.class);
					} else {
						mToast.toastMsg(R.string.alert_no_device);
						intent.setClass(mContext, AddDeviceActivity.class);
						intent.putExtra("isFromLogin", true);
					}
					// NEW_TASK together with CLEAR_TASK removes this login screen and everything
					// under it, so back does not return here.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				} catch (JSONException e) {
					// On a parse failure the dialog is already closed and no screen is started.
					e.printStackTrace();
				}
			}
		}, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
