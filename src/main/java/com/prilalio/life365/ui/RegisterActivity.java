/*
 * Registers a new account by phone number in two network steps: reqVerifyCode asks the server to
 * text a code to the number, and handleRegister checks the code and passwords locally before
 * sending all three to the server. Both calls go through ApiClient with a start listener that
 * shows progress, a Volley response listener that reads the integer "error" field of the JSON
 * reply, and GlobalNetErrorHandler for network failures. A successful code request starts a
 * two-minute countdown kept in mCountDown, which onDestroy cancels. A successful registration
 * opens LoginActivity with the phone number and password as extras and closes this screen.
 */
package com.prilalio.life365.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.GlobalNetErrorHandler;
import com.prilalio.life365.ui.widget.EditTextView;
import com.prilalio.life365.utils.PhoneUtils;
import com.prilalio.life365.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面：手机号收短信验证码，设置密码，注册成功后登录
 */
public class RegisterActivity extends BaseActivity {

	/**
	 * These view references are assigned in initViews and stay null until then, so onClick and the
	 * request callbacks depend on initViews having run.
	 */
	private EditTextView et_tel_num, et_verify_code, et_pwd, et_pwd_again;
	private View rl_btn_get_verify_code, pbar_loading;
	private TextView tv_btn_get_verify_code;
	/**
	 * Set only after a code request succeeds and kept so onDestroy can cancel it; null until the
	 * first success.
	 */
	private CountDownTimer mCountDown;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_register);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_register).toString(), 1, R.mipmap.ic_actionbar_back, -1);
		et_tel_num = (EditTextView) findViewById(R.id.et_tel_num);
		et_verify_code = (EditTextView) findViewById(R.id.et_verify_code);
		et_pwd = (EditTextView) findViewById(R.id.et_pwd);
		et_pwd_again = (EditTextView) findViewById(R.id.et_pwd_again);
		rl_btn_get_verify_code = findViewById(R.id.rl_btn_get_verify_code);
		tv_btn_get_verify_code = (TextView) findViewById(R.id.tv_btn_get_verify_code);
		pbar_loading = findViewById(R.id.pbar_loading);
		// Each checkbox controls only its own password field, so the two fields can be shown or
		// masked independently.
		seePassword((CheckBox) findViewById(R.id.cb_see_pwd), et_pwd);
		seePassword((CheckBox) findViewById(R.id.cb_see_pwd_again), et_pwd_again);
	}

	private void seePassword(CheckBox checkBox, final EditTextView field) {
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows plain text and unchecked masks the characters; only the display
				// changes, and getText returns the same text either way.
				field.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
						: PasswordTransformationMethod.getInstance());
			}
		});
	}

	@Override
	public void handleData() {
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; any other id falls to the default branch and does
		// nothing.
		switch (v.getId()) {
			case R.id.iv_ab_left_btn:
				finish();
				break;
			case R.id.rl_btn_get_verify_code:
				reqVerifyCode();
				break;
			case R.id.tv_btn_register:
				handleRegister();
				break;
			case R.id.tv_btn_login:
				startActivity(new Intent(mContext, LoginActivity.class));
				// Finishing here means Back from the login screen does not return to registration.
				finish();
				break;
			case R.id.tv_useragreement:
				// Opens the agreement page in WebActivity, passing the page address and the
				// localized title as extras.
				startActivity(new Intent(mContext, WebActivity.class)
						.putExtra("url", "http://web.app-site.example/apkdownload/agreement.html")
						.putExtra("title", getString(R.string.settings_user_agreement)));
				break;
			default:
				break;
		}
	}

	private void reqVerifyCode() {
		// Declared final so the response callback can put the number into the success message.
		final String tel = et_tel_num.getText().toString();
		// The field is passed along with the text; when validation fails, no request is sent.
		if (!PhoneUtils.validatePhoneNum(tel, et_tel_num)) {
			return;
		}
		ApiClient.reqRegisterVerifyCode(tel, new ApiClient.OnReqStartListener() {
			@Override
			public void onReqStart() {
				// While the request runs, the spinner replaces the button label; onResponse
				// restores both first, whatever the result.
				pbar_loading.setVisibility(View.VISIBLE);
				tv_btn_get_verify_code.setVisibility(View.GONE);
			}
		}, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				pbar_loading.setVisibility(View.GONE);
				tv_btn_get_verify_code.setVisibility(View.VISIBLE);
				try {
					// error 0 means the code was sent, 1 means the number is already registered,
					// and any other value shows the server's "reason" text; a reply without these
					// fields only logs the stack trace.
					if (response.getInt("error") == 0) {
						mToast.toastMsg(String.format(getString(R.string.regist_num_result_success), tel));
						// The countdown starts only on success, so after a failed request the
						// button can be pressed again at once.
						startCountDown();
					} else if (response.getInt("error") == 1) {
						mToast.toastMsg(R.string.regist_num_result_has_regist);
					} else {
						mToast.toastMsg(response.getString("reason"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, GlobalNetErrorHandler.getInstance(mContext, null, mProgressDialog));
	}

	/**
	 * 两分钟内不能重发验证码
	 */
	private void startCountDown() {
		// Disabling the container blocks further reqVerifyCode calls until onFinish enables it
		// again.
		rl_btn_get_verify_code.setEnabled(false);
		// 120000 ms in total, ticking every 1000 ms; the label shows whole seconds left by integer
		// division, e.g. 119500 ms shows 119.
		mCountDown = new CountDownTimer(1000 * 60 * 2, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				tv_btn_get_verify_code.setText(String.format(getString(R.string.resend_with_time), millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				tv_btn_get_verify_code.setText(R.string.resend);
				rl_btn_get_verify_code.setEnabled(true);
			}
		}.start();
	}

	private void handleRegister() {
		final String tel = et_tel_num.getText().toString();
		String verifyCode = et_verify_code.getText().toString();
		final String pwd = et_pwd.getText().toString();
		// The checks run in this order and stop at the first failure, so only one message appears
		// at a time.
		if (!PhoneUtils.validatePhoneNum(tel, et_tel_num)) {
			return;
		}
		if (StringUtils.isEmpty(verifyCode)) {
			mToast.toastMsg(R.string.account_check_info_smscode_is_error_null);
		} else if (verifyCode.length() != 6) {
			mToast.toastMsg(R.string.account_check_info_smscode_is_error);
		} else if (pwd.length() < 6 || pwd.length() > 20) {
			mToast.toastMsg(R.string.account_check_info_password_error);
		} else if (!pwd.equals(et_pwd_again.getText().toString())) {
			mToast.toastMsg(R.string.input_new_pwd_not_same);
			// Only the confirmation field is cleared, so the user retypes it against the first
			// password, which is kept.
			et_pwd_again.setText("");
		} else {
			ApiClient.userRegister(tel, verifyCode, pwd, new ApiClient.OnReqStartListener() {
				@Override
				public void onReqStart() {
					// The shared progress dialog stays up until onResponse dismisses it;
					// GlobalNetErrorHandler receives the same dialog for the failure path.
					mProgressDialog.setMessage(R.string.regist_and_login_loading).show();
				}
			}, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					mProgressDialog.dismiss();
					try {
						if (response.getInt("error") == 0) {
							mToast.toastMsg(R.string.hint_reg_success);
							// The phone and password travel to LoginActivity as the extras
							// "telNum" and "pwd".
							startActivity(new Intent(mContext, LoginActivity.class).putExtra("telNum", tel).putExtra("pwd", pwd));
							finish();
						} else {
							mToast.toastMsg(response.getString("reason"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, GlobalNetErrorHandler.getInstance(mContext, null, mProgressDialog));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mCountDown is null when no code request ever succeeded; cancelling stops ticks from
		// touching views of a destroyed screen.
		if (mCountDown != null) {
			mCountDown.cancel();
		}
	}
}
