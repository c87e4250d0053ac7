/*
 * Collects the user's relationship to a device wearer and submits it together with the IMEI and
 * two flags passed in by the starting screen. The IMEI and flags come from saved state after
 * recreation, or otherwise from the launching intent. On submit, this activity is registered as
 * the start and success listener, errors go to GlobalNetErrorHandler, and
 * ApiClient.submitRelationship is called. A success reply returns to MainActivity, shows a toast
 * chosen by isNorMember and posts a list-update event.
 */
package com.prilalio.life365.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.GlobalNetErrorHandler;
import com.prilalio.life365.bean.UserObjListUpdateEvent;
import com.prilalio.life365.ui.widget.MyToast;
import com.prilalio.life365.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 设置与佩戴者关系页面
 */
public class SetRelationshipActivity extends BaseActivity implements Response.Listener<JSONObject>, Response.ErrorListener, ApiClient.OnReqStartListener {

	private EditText et_sim;
	private String mIMEI; //设备IMEI
	private boolean isAdmin; //添加者是否是管理员
	private boolean isNorMember; //是否申请关注

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_set_relationship);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Saved state takes precedence after recreation; otherwise intent extras are read, with
		// both flags defaulting to false.
		if (savedInstanceState != null) {
			mIMEI = savedInstanceState.getString("imei");
			isAdmin = savedInstanceState.getBoolean("isAdmin");
			isNorMember = savedInstanceState.getBoolean("isNorMember");
		} else {
			Intent intent = getIntent();
			mIMEI = intent.getStringExtra("imei");
			isAdmin = intent.getBooleanExtra("isAdmin", false);
			isNorMember = intent.getBooleanExtra("isNorMember", false);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Written under the same keys that initData reads back after recreation.
		outState.putSerializable("imei", mIMEI);
		outState.putSerializable("isNorMember", isNorMember);
		outState.putSerializable("isAdmin", isAdmin);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		super.setupActionBar(
				getText(R.string.title_relationship).toString(),
				1, R.mipmap.ic_actionbar_back, -1);

		// This field holds the relationship text the user types.
		et_sim = (EditText) findViewById(R.id.et_relationship);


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
			case R.id.tv_btn_confirm:
				handleSubmit();
				break;
			default:
				break;
		}
	}

	/**
	 * 提交与佩戴者的关系
	 */
	private void handleSubmit() {
		// 关系为空
		if (StringUtils.isEmpty(et_sim.getText())) {
			mToast.toastMsg(getText(R.string.wearer_relationship_edit_error));
		} else {
			String sim = et_sim.getText().toString();
			// 设置监听器
			ApiClient.setListeners(this, this, // 请求开始和请求成功的回调
					GlobalNetErrorHandler.getInstance(mContext, // 处理全局错误
							mCurUser, mProgressDialog));
			// isAdmin is sent to the server, but isNorMember is not; it only affects how the reply
			// is handled.
			ApiClient.submitRelationship(mCurUser.getUserId(), mCurUser.getUserName(), mIMEI, sim, isAdmin);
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
			if (response.has("error") && response.getInt("error") == 0) {
				// The original intent is copied so its extras travel along, then redirected to
				// MainActivity.
				Intent intent = new Intent(getIntent());
				intent.setClass(mContext, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				//MainActivity位于栈顶时不会重新创建，
				//而是进入onNewIntent(Intent intent)方法
				startActivity(intent);
				// A follow request gets the request-sent toast; a direct add gets the added toast.
				if (isNorMember) {
					mToast.toastMsg(R.string.apply_to_focus_req_sent);
				} else {
					mToast.toastMsg(R.string.add_iwatch_success);
				}
				// The event carries !isNorMember, which is true for a direct device add and false
				// for a follow request.
				EventBus.getDefault().post(new UserObjListUpdateEvent(!isNorMember), "update_user_obj_list"); //更新用户关注、设备列表
			} else {
				// A failure shows the server's reason when present, otherwise the generic network
				// message.
				MyToast.getInstance(mContext).toastMsg(
						response.has("reason") ? response.getString("reason")
								: getText(R.string.bad_network));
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
		// Only dismisses the dialog and logs; no message is shown to the user.
		Log.d("VolleyError", error.getLocalizedMessage() + ", "
				+ error.getMessage());
	}
}
