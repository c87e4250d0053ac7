/*
 * Loads the user's message notification settings from the server and shows them on two switches,
 * do-not-disturb and forced SOS ring. Each loaded value is also mirrored into SettingsPref.
 * Tapping a row toggles its switch, stores the new value locally, then posts both switch states to
 * the server. mMsgNotifierSettings holds the last server copy and is read only by updateUI.
 */
package com.prilalio.life365.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.GlobalNetErrorHandler;
import com.prilalio.life365.bean.MsgNotifierSettings;
import com.prilalio.life365.ui.widget.SwitchButton;
import com.prilalio.life365.utils.SettingsPref;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgNotifierSettingsActivity extends BaseActivity {
	private SwitchButton sb_do_not_disturb;
	private SwitchButton sb_notifier_sos_force_ring;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_set_msg_notifier);
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_msg_settings).toString(), 1, R.mipmap.ic_actionbar_back, -1);
		sb_do_not_disturb = (SwitchButton) super.findViewById(R.id.sb_do_not_disturb);
		sb_notifier_sos_force_ring = (SwitchButton) super.findViewById(R.id.sb_notifier_sos_force_ring);
	}

	/**
	 * Stays null until a fetch returns "error" 0. While it is null, updateUI changes nothing.
	 */
	private MsgNotifierSettings mMsgNotifierSettings;

	@Override
	public void handleData() {
		loadData();
	}

	private void loadData() {
		ApiClient.getMessageBoxSettings(mCurUser.getUserId(), new ApiClient.OnReqStartListener() {
			@Override
			public void onReqStart() {
				mProgressDialog.setMessage(R.string.loading).show();
			}
		}, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mProgressDialog.dismiss();
				try {
					if (response.has("error")) {
						int err = response.getInt("error");
						if (err == 0) {
							// Other error codes leave the switches at whatever state the layout
							// gave them.
							mMsgNotifierSettings = JSON.parseObject(response.getJSONObject("result").toString(), MsgNotifierSettings.class);
							updateUI();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
	}

	private void updateUI() {
		if (mMsgNotifierSettings != null) {
			sb_do_not_disturb.setSwitch(mMsgNotifierSettings.isNoRemind());
			sb_notifier_sos_force_ring.setSwitch(mMsgNotifierSettings.isSOSRemind());
			// Do-not-disturb is stored without a user ID, while the SOS flag is keyed by the
			// user's ID.
			SettingsPref.getInstance().beginTransaction().setDoNoDisturb(mMsgNotifierSettings.isNoRemind()).commit();
			SettingsPref.getInstance().beginTransaction().setSOSSwitchOn(mCurUser.getUserId(), mMsgNotifierSettings.isSOSRemind()).commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ab_left_btn:
			finish();
			break;
		case R.id.rl_notifier_do_not_disturb:
			// The switch is toggled before it is read, so the stored and submitted value is the
			// new state.
			sb_do_not_disturb.toggleSwitch();
			SettingsPref.getInstance().beginTransaction().setDoNoDisturb(sb_do_not_disturb.isSwitchOn()).commit();
			// handleSubmit sends both switches, not only the changed one, so the server always
			// receives the full pair.
			handleSubmit();
			break;
		case R.id.rl_notifier_sos_force_ring:
			sb_notifier_sos_force_ring.toggleSwitch();
			SettingsPref.getInstance().beginTransaction().setSOSSwitchOn(mCurUser.getUserId(), sb_notifier_sos_force_ring.isSwitchOn()).commit();
			handleSubmit();
			break;
		default:
			break;
		}
	}

	private void handleSubmit() {
		ApiClient.MessageBoxSettings_POST(mCurUser.getUserId(), sb_do_not_disturb.isSwitchOn(), sb_notifier_sos_force_ring.isSwitchOn(), new ApiClient.OnReqStartListener() {
			@Override
			public void onReqStart() {
				mProgressDialog.setMessage(R.string.submit_waiting).show();
			}
		}, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mProgressDialog.dismiss();
				try {
					// A missing "error" key counts as failure too. Only a toast follows: the
					// switch and local preference keep the new value.
					if (!response.has("error") || response.getInt("error") != 0) {
						mToast.toastMsg(R.string.submit_failed);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
	}
}
