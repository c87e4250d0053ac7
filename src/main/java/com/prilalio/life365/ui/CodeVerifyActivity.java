/*
 * Checks a verification code typed by the user against the expected code passed in by the
 * launching intent. On a match it runs a chain of three requests: it sends the AuthOK device
 * command, then submits wearer information for the device, then submits the user's relationship to
 * it. Each step starts only when the previous response has error 0. The last step reports back
 * through this activity's own listener methods, which open MainActivity and post an update event.
 * The intent values are saved to instance state so they survive recreation.
 */
package com.prilalio.life365.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.GlobalNetErrorHandler;
import com.prilalio.life365.bean.DeviceCMD;
import com.prilalio.life365.bean.UserObjListUpdateEvent;
import com.prilalio.life365.ui.widget.EditTextView;
import com.prilalio.life365.ui.widget.MyToast;
import com.prilalio.life365.utils.SoftInputUtils;
import com.prilalio.life365.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class CodeVerifyActivity extends BaseActivity implements
		Response.Listener<JSONObject>, Response.ErrorListener,
		ApiClient.OnReqStartListener {
	/**
	 * The expected code; handleVerifyCode calls equals on it, so it must not be null.
	 */
	private String mVerifyCode;
	/**
	 * Defaults to -1 when the intent carries no object id.
	 */
	private int mObjectID;
	private EditTextView et_verify_code;
	private String mSIM;
	private boolean isAdmin,isNorMember;//是否为管理员
	private String mIMEI;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_code_verify);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// A saved bundle is used in preference to the intent so values survive recreation of the
		// activity.
		if (savedInstanceState!=null){//onSaveInstanceState
			mVerifyCode = savedInstanceState.getString("verifyCode"); 
			mObjectID = savedInstanceState.getInt("objectId");
			mIMEI = savedInstanceState.getString("imei");
			isAdmin = savedInstanceState.getBoolean("isAdmin", false);
			isNorMember = savedInstanceState.getBoolean("isNorMember", false);
			mSIM = savedInstanceState.getString("sim");
		}else{
			mVerifyCode = getIntent().getStringExtra("verifyCode");
			mObjectID = getIntent().getIntExtra("objectId", -1);
			Intent intent = getIntent();
			mIMEI = intent.getStringExtra("imei");
			isAdmin = intent.getBooleanExtra("isAdmin", false);
			isNorMember = intent.getBooleanExtra("isNorMember", false);
			mSIM = intent.getStringExtra("sim");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("objectId", mObjectID);
		outState.putString("verifyCode", mVerifyCode);
		outState.putString("imei", mIMEI);
		outState.putBoolean("isAdmin", isAdmin);
		outState.putBoolean("isNorMember", isNorMember);
		outState.putString("sim", mSIM);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		// Style 1 shows the back icon on the left and hides the right button.
		super.setupActionBar(getText(R.string.title_add_device).toString(), 1,
				R.mipmap.ic_actionbar_back, -1);
		et_verify_code = (EditTextView) findViewById(R.id.et_verify_code);
	}

	@Override
	public void handleData() {
	}

	private void back() {
		// RESULT_OK is returned on every back press, whether or not verification finished.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn_next_step:
			handleVerifyCode();
			break;
		case R.id.iv_ab_left_btn:
			back();
		default:
			break;
		}
	}

	private void handleVerifyCode() {

		// Input is trimmed first, so an expected code "1234" matches the input " 1234 ".
		String inputedVerifyCode = et_verify_code.getText().toString().trim();
		if (StringUtils.isEmpty(inputedVerifyCode)) {
			mToast.toastMsg(R.string.verify_code_empty_alert);
			SoftInputUtils.requestFocus(mContext,et_verify_code);
		} else if (mVerifyCode.equals(inputedVerifyCode)) {
			handleVerifyPassed();
		} else {
			mToast.toastMsg(R.string.verify_code_error_alert);
			// A wrong code clears the field and refocuses it so the user can type it again.
			et_verify_code.setText("");
			SoftInputUtils.requestFocus(mContext,et_verify_code);
		}
	}

	private void handleVerifyPassed() {
		// First step of the chain; it uses the shared current user from the base class, which must
		// be set before this runs.
		ApiClient.sendNetCMD(mCurUser.getUserId(), mObjectID, DeviceCMD.AuthOK, "", new ApiClient.OnReqStartListener() {
			
			@Override
			public void onReqStart() {
				mProgressDialog.setMessage(R.string.send_cmd_waitting).show();
			}
		}, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mProgressDialog.dismiss();
				try {
					// Success requires an "error" key equal to 0; a missing key counts as failure
					// and shows "reason", which optString turns into an empty string when it is
					// absent.
					if(response.has("error")&&response.getInt("error")==0){
						ApiClient.submitWearerInfo(mIMEI, mSIM, "宝贝", "", false, 0.0, 0.0, null, new ApiClient.OnReqStartListener() {
							
							@Override
							public void onReqStart() {
								// The dialog was dismissed when the first response arrived, so it
								// is shown again only if it is not already visible.
								mProgressDialog.setMessage(CodeVerifyActivity.this.getText(R.string.submit_waiting).toString());
								if(!mProgressDialog.isShowing()){
									mProgressDialog.show();
								}
							}
						}, new SubmitWearInfoListener(), GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
					} else {
						mToast.toastMsg(response.optString("reason"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},  GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
		
	}
	 
	/**
	 * Handles the wearer-information response and, on success, starts the final relationship step.
	 */
	private class SubmitWearInfoListener implements Response.Listener<JSONObject>{

		@Override
		public void onResponse(JSONObject jsonObject) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			try {
				if(jsonObject.has("error")&&jsonObject.getInt("error")==0){
					 // Registers this activity as the start, response and error listener before
					 // submitRelationship, which is given no callbacks of its own.
					 ApiClient.setListeners(CodeVerifyActivity.this, CodeVerifyActivity.this, GlobalNetErrorHandler.getInstance(mContext,mCurUser,mProgressDialog));
					 ApiClient.submitRelationship(mCurUser.getUserId(), mCurUser.getUserName(),
								mIMEI, "家长", isAdmin);
				}else{
					// Shows the server's reason when one is present, otherwise the generic network
					// message.
					MyToast.getInstance(mContext).toastMsg(jsonObject.has("reason")?jsonObject.getString("reason"):getText(R.string.bad_network));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	public void onReqStart() {
		mProgressDialog.setMessage(getText(R.string.submit_waiting).toString());
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		try {
			if(response.has("error")&&response.getInt("error")==0){
				// Copies this activity's intent so its extras pass on to MainActivity; SINGLE_TOP
				// reuses a MainActivity already on top instead of creating another.
				Intent intent = new Intent(getIntent());
				intent.setClass(mContext,MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				// Normal members get the "request sent" message instead of the "added" message.
				if (isNorMember) {
					mToast.toastMsg( R.string.apply_to_focus_req_sent ) ;
				} else {
					mToast.toastMsg(R.string.add_iwatch_success);//添加记录成功
				}
				// The flag is true for any user who is not a normal member, and subscribers listen
				// on the tag "update_user_obj_list".
				EventBus.getDefault().post(new UserObjListUpdateEvent(!isNorMember),"update_user_obj_list");//通知更新用户对象列表
			}else{
				MyToast.getInstance(mContext).toastMsg(response.has("reason")?response.getString("reason"):getText(R.string.bad_network));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		Log.d("VolleyError", error.getLocalizedMessage() + ", "
				+ error.getMessage());
	}
}
