/*
 * Collects free-text feedback of up to 200 trimmed characters, keeps a live remaining-count label,
 * and submits the text with the user's id and name, the app name and the version name. A text
 * watcher refreshes the label on every edit. The submit button checks the text first, then calls
 * ApiClient.submitAdvise, and the screen finishes only when the server answers with error 0.
 */
package com.prilalio.life365.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.GlobalNetErrorHandler;
import com.prilalio.life365.utils.VersionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
	private EditText et_feedback;
	private Button btn_sb_info;
	private TextView tv_textsize;
	/**
	 * All three callbacks recount, and the count is taken from the field itself rather than from
	 * the callback arguments.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			textCountSet();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			textCountSet();
		}

		@Override
		public void afterTextChanged(Editable s) {
			textCountSet();
		}
	};

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_feedback);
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
		super.setupActionBar(getText(R.string.settings_feedback).toString(), 1,
				R.mipmap.ic_actionbar_back, -1);
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		btn_sb_info = (Button) findViewById(R.id.btn_sb_info);
		tv_textsize = (TextView) findViewById(R.id.tv_textsize);
		btn_sb_info.setOnClickListener(this);
		et_feedback.addTextChangedListener(watcher);
	}

	/**
	 * Within the limit the label is grey and shows what is left, so 150 trimmed characters show
	 * 50; past it the label turns red and shows the excess, so 230 characters show 30 over.
	 */
	private void textCountSet() {
		String textContent = et_feedback.getText().toString().trim();
		int currentLength = textContent.length();
		if (currentLength <= 200) {
			tv_textsize.setTextColor(Color.rgb(103, 103, 103));
			tv_textsize
					.setText(String.valueOf(200 - textContent.length()));
		} else {
			tv_textsize.setTextColor(Color.RED);
			tv_textsize.setText("已超出"
					+ String.valueOf(currentLength - 200) + "个字");
		}
	}

	@Override
	public void handleData() {
	}

	private void submitAdvise() {
		// The raw field text is sent, while the checks in onClick measure the trimmed text.
		ApiClient.submitAdvise(mCurUser.getUserId(),
				mCurUser.getUserName(),
				et_feedback.getText().toString(),
				getString(R.string.app_name), VersionUtils.getVersionName(), 0,
				new ApiClient.OnReqStartListener() {
					@Override
					public void onReqStart() {
						mProgressDialog.setMessage(R.string.submit).show();
					}
				}, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mProgressDialog.dismiss();
						// A non-zero error only dismisses the progress dialog, so the user can
						// edit and submit again.
						try {
							if (response.has("error")
									&& response.getInt("error") == 0) {
								mToast.toastMsg(R.string.submit_success);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, GlobalNetErrorHandler.getInstance(mContext, mCurUser,
						mProgressDialog));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sb_info:
			// Both the empty check and the length limit use the trimmed text.
			if (et_feedback.getText().toString().trim().equals("")) {
				Toast.makeText(mContext, "请输入反馈内容", Toast.LENGTH_SHORT)
						.show();
			} else if (et_feedback.getText().toString().trim().length() > 200) {
				Toast.makeText(
						mContext,
						"已超出"
								+ (et_feedback.getText().toString().trim()
										.length() - 200) + "个字",
						Toast.LENGTH_SHORT).show();
			} else {
				submitAdvise();
			}
			break;

		case R.id.iv_ab_left_btn:
			finish();
			break;
		}
	}
}
