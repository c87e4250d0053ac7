/*
 * Lets the user pick one of three location-report intervals for the current wearer and sends the
 * choice to the device as a BI command. The current interval comes from the WearerInfo passed in
 * the intent or restored from saved state, and the matching row is marked on load. A tap sends
 * that row's interval, and only a zero error reply marks the new row. Leaving by the back key or
 * the action-bar button posts wearer_info_update before finishing, so other screens can reload
 * wearer data.
 */
package com.prilalio.life365.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.GlobalNetErrorHandler;
import com.prilalio.life365.bean.DeviceCMD;
import com.prilalio.life365.bean.WearerInfo;
import com.prilalio.life365.bean.WearerInfoUpdateEvent;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class LocFreqActivity extends BaseActivity {

	private RelativeLayout rl_loc_mode_safe;
	private RelativeLayout rl_loc_mode_normal;
	private RelativeLayout rl_loc_mode_powersaving;
	/**
	 * The row whose third child, the check mark, is visible; null while no row is confirmed.
	 */
	private RelativeLayout lastSelectViewIndicator;
	private WearerInfo mWearerInfo;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_loc_freq);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			// WearerInfo travels as a Serializable under the key wearerInfo, both in the intent
			// and in the saved bundle.
			mWearerInfo = (WearerInfo)savedInstanceState.getSerializable("wearerInfo");
		}else {
			mWearerInfo = (WearerInfo)getIntent().getSerializableExtra("wearerInfo");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("wearerInfo", mWearerInfo);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_loc_freq).toString(), 1, R.mipmap.ic_actionbar_back, -1);
		rl_loc_mode_safe = (RelativeLayout) findViewById(R.id.rl_loc_mode_safe);
		rl_loc_mode_normal = (RelativeLayout) findViewById(R.id.rl_loc_mode_normal);
		rl_loc_mode_powersaving = (RelativeLayout) findViewById(R.id.rl_loc_mode_powersaving);
	}

	@Override
	public void handleData() {
		loadDate();
	}

	private void loadDate() {
		if (mWearerInfo != null) {
			// PassBack "300", "600" and "0" map to the safe, normal and power-saving rows,
			// matching the values onClick sends. Any other value, or none, marks no row.
			if ("300".equals(mWearerInfo.getPassBack())) {
				lastSelectViewIndicator = rl_loc_mode_safe;
			} else if ("600".equals(mWearerInfo.getPassBack())) {
				lastSelectViewIndicator = rl_loc_mode_normal;
			} else if ("0".equals(mWearerInfo.getPassBack())) {
				lastSelectViewIndicator = rl_loc_mode_powersaving;
			}
			if (lastSelectViewIndicator != null) {
				lastSelectViewIndicator.getChildAt(2).setVisibility(View.VISIBLE);
			}
		}
	}

	private void sendChangeLocFreqCMD(final View view, final int locFreq) {
		// Tapping the selected row sends nothing. The old mark is hidden at once, but the new one
		// shows only after the server returns error 0, so a failed request leaves no row marked
		// and any row, the same one too, can be tapped again.
		if (lastSelectViewIndicator != view) {
			if (lastSelectViewIndicator != null) {
				lastSelectViewIndicator.getChildAt(2).setVisibility(View.GONE);
			}
			lastSelectViewIndicator = null;
			// The interval goes out as a decimal string, so tapping the normal row sends "600".
			ApiClient.sendNetCMD(mCurUser.getUserId(), mCurObject.getObjectId(), DeviceCMD.BI, locFreq + "",
					new ApiClient.OnReqStartListener() {
						@Override
						public void onReqStart() {
							mProgressDialog.setMessage("").show();
						}
					}, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							mProgressDialog.dismiss();
							try {
								if (response.has("error") && response.getInt("error") == 0) {
									lastSelectViewIndicator = (RelativeLayout) view;
									lastSelectViewIndicator.getChildAt(2).setVisibility(View.VISIBLE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
		}
	}
    /**
     * Posts the update before finish so listeners learn of a changed interval.
     */
    private void exit() {
	    EventBus.getDefault().post(new WearerInfoUpdateEvent(), "wearer_info_update");
        finish();
    }
	@Override
	public void onBackPressed() {
       // super.onBackPressed is not called; exit both notifies listeners and finishes the
       // activity.
       exit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ab_left_btn:
			exit();
			break;
		case R.id.rl_loc_mode_safe:
			sendChangeLocFreqCMD(v, 300);
			break;
		case R.id.rl_loc_mode_normal:
			sendChangeLocFreqCMD(v, 600);
			break;

		case R.id.rl_loc_mode_powersaving:
			sendChangeLocFreqCMD(v, 0);
			break;
		}
	}
}
