/*
 * Drives a password reset. The user enters a phone number and requests an SMS verification code,
 * then submits that code with a new password typed twice. Both requests go through ApiClient, with
 * this activity registered in onResume as the start, success and error listener. mReqCode records
 * which request is in flight, so onReqStart and onResponse can tell the two replies apart. A
 * successful code request starts a two-minute countdown that keeps the resend button disabled; a
 * successful reset closes the screen and posts the phone number and plain password on the event
 * bus under "auto_login".
 */
package com.prilalio.life365.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.bean.User;
import com.prilalio.life365.ui.widget.EditTextView;
import com.prilalio.life365.utils.CryptoUtils;
import com.prilalio.life365.utils.PhoneUtils;
import com.prilalio.life365.utils.SoftInputUtils;
import com.prilalio.life365.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class SetNewPwdActivity extends BaseActivity implements
		Response.ErrorListener, Response.Listener<JSONObject>, ApiClient.OnReqStartListener {

	// UI references
	private EditTextView et_tel_num, et_verify_code;
	private EditTextView et_new_pwd, et_new_pwd_again;
	private ProgressBar pbar_loading;
	/**
	 * These views are held in static fields, so a countdown started by an earlier instance writes
	 * to whichever views initViews bound most recently.
	 */
	public static RelativeLayout rl_btn_get_verify_code;
	public static TextView tv_btn_get_verify_code;
	private CheckBox cb_see_pwd;

	/**
	 * The number is static, so it outlives this instance; initViews pre-fills the phone field with
	 * the number last used for a code request or a submit.
	 */
	private static String mTelNum;
	/**
	 * Stays -1 until the first request. It is set just before each ApiClient call so the start and
	 * response callbacks pick the matching branch; with -1 neither branch runs.
	 */
	private int mReqCode = -1;
	private final int REQ_VIRIFY_CODE = 808;
	private final int REQ_SET_NEW_PWD = 999;
	
	//倒计时
	public static MyCountDown mCountDown;
	
	// user input
	private String mOriginalPwd, mEncodedPwd;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_set_new_pwd);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume, so this activity becomes ApiClient's listener again each
		// time it returns to the foreground.
		ApiClient.setListeners(this, this, this);
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_set_new_pwd).toString(),
				1, R.mipmap.ic_actionbar_back, -1);
		
		//手机号
		et_tel_num = (EditTextView) findViewById(R.id.et_tel_num);
		// Pre-fills the number kept in the static mTelNum from an earlier request.
		if (mTelNum != null) {
			et_tel_num.setText(mTelNum);
		}
		
		//获取验证码
		tv_btn_get_verify_code = (TextView)findViewById(R.id.tv_btn_get_verify_code);
		et_verify_code = (EditTextView) findViewById(R.id.et_verify_code);
		
		//新密码
		et_new_pwd = (EditTextView) findViewById(R.id.et_pwd);
		et_new_pwd_again = (EditTextView) findViewById(R.id.et_pwd_again);
		
		//获取验证码的进度条
		pbar_loading = (ProgressBar) findViewById(R.id.pbar_loading);
		pbar_loading.setVisibility(View.GONE);
		
		//获取验证码的布局
		rl_btn_get_verify_code = (RelativeLayout) findViewById(R.id.rl_btn_get_verify_code);
		
		//是否可见密码
		cb_see_pwd = (CheckBox) findViewById(R.id.cb_see_pwd);
		cb_see_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the new password as plain text; only the first new-password field
				// changes, and the confirmation field stays masked.
				if (isChecked) {
					et_new_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					et_new_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// Focus, a caret at the end of the text and the keyboard are restored, so typing
				// can continue right after the toggle.
				et_new_pwd.requestFocus();
				et_new_pwd.setSelection(et_new_pwd.getText().length());
				SoftInputUtils.showSoftInput(mContext);
			}
		});
		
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
		case R.id.rl_btn_get_verify_code:
			handleReqVerifyCode(et_tel_num.getText().toString());
			break;
		case R.id.tv_btn_confirmation:
			SoftInputUtils.hideSoftInput(mContext);
			handleSetNewPwd();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order: phone, code, length 6 to 20, then match. The first failure shows its
	 * toast and stops. For example, a 5-character password fails the length check before the two
	 * entries are compared. mTelNum is overwritten even when validation fails.
	 */
	private void handleSetNewPwd() {
		mTelNum = et_tel_num.getText().toString();
		String verifyCode = et_verify_code.getText().toString();
		if (PhoneUtils.validatePhoneNum(mTelNum, et_tel_num)) {
			if (isVerifyCodeValid(verifyCode)) {
				if (et_new_pwd.getText().toString().length() >= 6 
						&& et_new_pwd.getText().toString().length() <= 20) {
					if (!et_new_pwd.getText().toString().
							equals(et_new_pwd_again.getText().toString())) {
						mToast.toastMsg(R.string.input_new_pwd_not_same);
						et_new_pwd_again.setText("");
						SoftInputUtils.requestFocus(mContext, et_new_pwd_again);
					} else {
						//两次输入一致，提交新密码
						mOriginalPwd = et_new_pwd.getText().toString();
						mEncodedPwd = CryptoUtils.MD5Encode(mOriginalPwd);
						// Set before the call so the start and response callbacks take the reset
						// branch.
						mReqCode = REQ_SET_NEW_PWD;
						ApiClient.setNewPwd(mTelNum, verifyCode, mOriginalPwd);
					}	
				} else {
					mToast.toastMsg(R.string.input_new_pwd_alert);
					SoftInputUtils.requestFocus(mContext, et_new_pwd);
				}
			}
		}
	}
	
	/**
	 * Accepts only exactly six characters, with no check that they are digits. An empty code and a
	 * wrong-length code get different toasts; for example, "12345" fails with the length message.
	 */
	private boolean isVerifyCodeValid(String verifyCode) {
		if (StringUtils.isEmpty(verifyCode)) {
			mToast.toastMsg(R.string.account_check_info_smscode_is_error_null);
			SoftInputUtils.requestFocus(mContext, et_verify_code);
			return false;
		} else if (verifyCode.length() > 6 || verifyCode.length() < 6) {
			mToast.toastMsg(R.string.account_check_info_smscode_is_error);
			SoftInputUtils.requestFocus(mContext, et_verify_code);
			return false;
		}
		return true;
	}

	/**
	 * Only a number that passes PhoneUtils is stored in mTelNum and used for the code request.
	 */
	private void handleReqVerifyCode(String phoneNumber) {
		if (PhoneUtils.validatePhoneNum(phoneNumber, et_tel_num)) {
			// 根据用户填写的手机号发送验证码
			mTelNum = phoneNumber;
			mReqCode = REQ_VIRIFY_CODE;
			ApiClient.reqSetNewPwdVerifyCode(phoneNumber);
		}
	}

	@Override
	public void onReqStart() {
		// A code request swaps the button label for the inline spinner. A reset shows the shared
		// progress dialog unless it is already showing.
		if (mReqCode == REQ_VIRIFY_CODE) {
			pbar_loading.setVisibility(View.VISIBLE);
			tv_btn_get_verify_code.setVisibility(View.GONE);
		} else if (mReqCode == REQ_SET_NEW_PWD) {
			mProgressDialog
			.setMessage(getText(R.string.submit_waiting).toString());
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		// Dismissed first for either request type.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (mReqCode == REQ_VIRIFY_CODE) {
			pbar_loading.setVisibility(View.GONE);
			tv_btn_get_verify_code.setVisibility(View.VISIBLE);
			try {
				// A reply without an "error" key changes nothing beyond restoring the button
				// label.
				if (response.has("error")) {
					// Success here is the string "0", while the reset branch reads "error" as an
					// int.
					if(response.getString("error").equals("0") ){
						mToast.toastMsg(
								String.format(getString(R.string.regist_num_result_success),
										et_tel_num.getText().toString()));
						if (mCountDown == null) {
							//开始倒计时
							mCountDown = new MyCountDown(1000 * 60 * 2, 1000);
						}
						mCountDown.start();
						// Disabled at once rather than waiting for the first tick.
						rl_btn_get_verify_code.setEnabled(false);
						rl_btn_get_verify_code.setClickable(false);
					} else {
						// The server's "reason" is shown when present; otherwise the generic
						// network message is shown.
						mToast.toastMsg(response.has("reason") ? response.getString("reason")
								.toString() : getText(R.string.bad_network)
										.toString());
					}	
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (mReqCode == REQ_SET_NEW_PWD) {
			try {
				if (response.has("error")) {
					if (response.getInt("error") == 0) {
						mToast.toastMsg(R.string.hint_set_new_pwd_success);
						// The screen closes before the event is posted. Subscribers to
						// "auto_login" receive a User built from the phone number and the plain
						// new password.
						finish();
						overridePendingTransition(R.anim.push_right_acc, R.anim.push_right_acc);
						EventBus.getDefault().post(new User(mTelNum, mOriginalPwd), "auto_login"); //重新登录
					} else {
	
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
	
						mToast.toastMsg(response.has("reason") ? response.getString("reason")
								.toString() : getText(R.string.bad_network)
										.toString());
					}	
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// On any network failure the spinner is hidden and the code button is re-enabled with its
		// label restored, whichever request failed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		
		pbar_loading.setVisibility(View.GONE);
		tv_btn_get_verify_code.setVisibility(View.VISIBLE);
		rl_btn_get_verify_code.setEnabled(true);
		rl_btn_get_verify_code.setClickable(true);
		mToast.toastMsg(getText(R.string.bad_network).toString());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN hides the keyboard; every event still reaches the default handler.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 点击屏幕隐藏键盘
			SoftInputUtils.hideSoftInput(mContext);
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * On each tick the resend label shows the remaining whole seconds in grey and the button stays
	 * disabled. When the timer finishes, the label reads "resend" again and the button is
	 * re-enabled.
	 */
	private class MyCountDown extends CountDownTimer {   //倒计时类

		public MyCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			//格式化时间的
			tv_btn_get_verify_code.setText(String.format(getText(
					R.string.resend_with_time).toString(), (millisUntilFinished / 1000)));
			tv_btn_get_verify_code.setTextColor(getResources().getColor(R.color.skin_main_txt_clr_grey));
			rl_btn_get_verify_code.setEnabled(false);
			rl_btn_get_verify_code.setClickable(false);
		}

		@Override
		public void onFinish() {
			tv_btn_get_verify_code.setText(getText(R.string.resend));
			tv_btn_get_verify_code.setTextColor(getResources().getColor(R.color.skin_main_txt_clr_sgrey));
			rl_btn_get_verify_code.setEnabled(true);
			rl_btn_get_verify_code.setClickable(true);
		}		
	}
}
