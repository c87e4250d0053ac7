/*
 * Looks up a watch by IMEI and opens the next step of adding it. handleData starts the lookup at
 * once when the IMEI arrives as an extra, as it does from the QR scanner; otherwise the next-step
 * button sends the trimmed field text. The reply from verifyIMEI chooses between three screens,
 * and each one receives the IMEI and both admin flags.
 */
package com.prilalio.life365.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.GlobalNetErrorHandler;
import com.prilalio.life365.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入手表IMEI添加手表。查询手表后：已有管理员的申请关注（设置关系）；没有管理员且服务器
 * 不知道手表号码的，先设置号码并验证；知道号码的直接填写宝贝资料。
 */
public class ManualInputIMEIActivity extends BaseActivity {

	private EditText et_imei;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_manual_input_imei);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_set_imei).toString(), 1, R.mipmap.ic_actionbar_back, -1);
		et_imei = (EditText) findViewById(R.id.et_imei);
	}

	@Override
	public void handleData() {
		// 扫描二维码得到的IMEI直接查询
		String imei = getIntent().getStringExtra("imei");
		if (!StringUtils.isEmpty(imei)) {
			et_imei.setText(imei);
			// Looks the IMEI up without waiting for a tap.
			verifyIMEI(imei);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_ab_left_btn:
				finish();
				break;
			case R.id.tv_btn_next_step:
				String imei = et_imei.getText().toString().trim();
				if (StringUtils.isEmpty(imei)) {
					mToast.toastMsg(R.string.hint_input_imei_null_tip);
				} else {
					verifyIMEI(imei);
				}
				break;
			default:
				break;
		}
	}

	private void verifyIMEI(final String imei) {
		ApiClient.isIMEIExists(imei, new ApiClient.OnReqStartListener() {
			@Override
			public void onReqStart() {
				mProgressDialog.setMessage(R.string.verify_imei_loading).show();
			}
		}, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mProgressDialog.dismiss();
				try {
					// A non-zero error shows the server's reason and stays on this screen.
					if (response.getInt("error") != 0) {
						mToast.toastMsg(response.getString("reason"));
						return;
					}
					JSONObject device = response.getJSONObject("result");
					boolean hasAdmin = device.getBoolean("HasAdmin");
					String sim = device.getString("SIM");
					Intent intent = new Intent();
					intent.putExtra("imei", imei);
					// Both flags come from HasAdmin, so they are always opposite.
					intent.putExtra("isAdmin", !hasAdmin);
					intent.putExtra("isNorMember", hasAdmin);
					if (hasAdmin) {
						intent.setClass(mContext, SetRelationshipActivity.class);
					} else if (StringUtils.isEmpty(sim)) {
						intent.setClass(mContext, AddDeviceSIMActivity.class);
						intent.putExtra("ObjectID", device.getInt("ObjectID"));
					} else {
						intent.setClass(mContext, AddWearerInfoActivity.class);
						intent.putExtra("sim", sim);
					}
					startActivity(intent);
				} catch (JSONException e) {
					// A missing field in the result is only logged, and no screen opens.
					e.printStackTrace();
				}
			}
		}, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
	}
}
