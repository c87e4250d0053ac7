/*
 * Serves as a shared Volley error listener: it closes the given progress dialog, then picks a
 * toast by error type. On an auth failure with a saved plain password, it logs in again through
 * ApiClient. On success it writes the new token to both the current User and ApiClient's static
 * token, and the failed request is not repeated. Timeouts, missing connectivity and other errors
 * only show a message.
 */
package com.prilalio.life365.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.prilalio.life365.R;
import com.prilalio.life365.bean.User;
import com.prilalio.life365.ui.widget.MGProgressDialog;
import com.prilalio.life365.ui.widget.MyToast;
import com.prilalio.life365.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理全局网络错误：关闭进度框并提示。token 过期（服务器返回401）时用当前用户重新登录，
 * 取得新 token 后提示用户重新操作。
 */
public class GlobalNetErrorHandler implements Response.ErrorListener {

	private final Context mContext;
	private final User mCurUser;
	private final MGProgressDialog mProgressDialog;

	private GlobalNetErrorHandler(Context context, User curUser, MGProgressDialog progressDialog) {
		mContext = context;
		mCurUser = curUser;
		mProgressDialog = progressDialog;
	}

	/**
	 * Builds a new handler on every call, so each screen supplies its own dialog and user.
	 */
	public static GlobalNetErrorHandler getInstance(Context context, User curUser, MGProgressDialog progressDialog) {
		return new GlobalNetErrorHandler(context, curUser, progressDialog);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		final MyToast toast = MyToast.getInstance(mContext);
		// Logging in again needs a user with a non-empty saved password. Without one, an auth
		// failure falls through to the generic bad-network message.
		if (error instanceof AuthFailureError && mCurUser != null
				&& !StringUtils.isEmpty(mCurUser.getUserPwdPlain())) {
			toast.toastMsg(R.string.token_expire_and_reget);
			ApiClient.loginInternel(mCurUser.getUserName(), mCurUser.getUserPwdPlain(), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								if (response.getInt("error") == 0) {
									// Only the token is taken from the parsed result; mCurUser
									// keeps its other fields unchanged.
									User user = JSON.parseObject(response.getJSONObject("result").toString(), User.class);
									mCurUser.setAuthToken(user.getAuthToken());
									ApiClient.setToken(user.getAuthToken());
									toast.toastMsg(R.string.token_reget_success_and_do_your_stuff_again);
								} else {
									toast.toastMsg(response.getString("reason"));
								}
							} catch (JSONException e) {
								toast.toastMsg(R.string.bad_network);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							toast.toastMsg(R.string.bad_network);
						}
					});
		} else if (error instanceof TimeoutError) {
			toast.toastMsg(R.string.network_timeout_req_again);
		} else if (error instanceof NoConnectionError) {
			toast.toastMsg(R.string.network_unavaliable);
		} else {
			toast.toastMsg(R.string.bad_network);
		}
	}
}
