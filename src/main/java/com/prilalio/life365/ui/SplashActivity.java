/*
 * Runs the launch screen. It records whether this app version is opening for the first time,
 * decides whether the last user may be logged in automatically, and picks the next page after a
 * 2-second fade. Without auto-login it goes to the guide on the first open of a version and to
 * login otherwise. With auto-login it logs in with the stored user name and plain password, stores
 * the returned user and token, then fetches the user's objects. A non-empty list opens the main
 * page, an empty list or error 1 opens the add-device page, and other failures fall back through
 * goAction.
 */
package com.prilalio.life365.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.j256.ormlite.dao.Dao;
import com.prilalio.life365.MGApp;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.bean.MGObject;
import com.prilalio.life365.bean.User;
import com.prilalio.life365.utils.LoadPref;
import com.prilalio.life365.utils.StringUtils;
import com.prilalio.life365.utils.VersionUtils;
import com.testin.agent.TestinAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动动画页面
 */
public class SplashActivity extends BaseActivity {
	
	/**
	 * 当前APP版本是否首次打开
	 */
	private boolean isCurVerFirstOpen;

	/**
	 * 当前用户是否可以自动登录
	 */
	private boolean isCurUserCanAutoLogin = false;
	
	/**
	 * 自动登录是否成功
	 */
	private boolean isAutoLoginSuccess = false;
	
	/**
	 * 上次登录用户
	 */
	private User mLastLoginedUser;
	
	/**
	 * handleLogin fills this and mOriginalPwd from the stored user. The login callback reads both
	 * again to restore the password and look up the database row.
	 */
	private String mTelNum;

	private String mOriginalPwd;

	private String platform = "Android";// 平台

	private View mRootView;

	private LoadPref mLoadPref;

	@Override
	public void setContentView() {
		// The root view is kept so that handleData can animate it.
		mRootView = getLayoutInflater().inflate(R.layout.activity_splash, null);
		setContentView(mRootView);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		TestinAgent.init(mContext);

		int curVersionCode = VersionUtils.getVersionCode();
		VersionUtils.getVersionName();
		
		mLoadPref = LoadPref.getInstance();
		
		// Example: stored code 12, installed code 13, so isCurVerFirstOpen is true and 13 is
		// saved. The next launch of 13 then takes the else branch.
		if (mLoadPref.isFristLoad()
				|| mLoadPref.getVersionCode() != curVersionCode) {
			// 如果是首次打开或者版本更新
			isCurVerFirstOpen = true;
			mLoadPref.beginTransaction().setFirstLoad(false)
					.setVersionCode(curVersionCode).commit();
		} else {
			isCurVerFirstOpen = false;
		}
		
		// SettingsActivity sets this flag on logout.
		boolean isFromLogout = LoadPref.getInstance().isLastFromLogout();
		if (isFromLogout) {
			// 注销后直到再次登录成功都不自动登录
			isCurUserCanAutoLogin = false;
		} else {
			String lastLoginedUserId = mLoadPref.getLastLoginUserId();

			// Auto-login needs a stored last user id, that user's auto-login flag, a database row
			// for the id, and a non-empty name and plain password. If any of these fails,
			// isCurUserCanAutoLogin stays false.
			if (!StringUtils.isEmpty(lastLoginedUserId)) {

				boolean isUserCanAutoLogin = LoadPref.getInstance().isUserCanAutoLogin(lastLoginedUserId);
				if (isUserCanAutoLogin) {
					try {
						mLastLoginedUser = User.getDao(MGApp.getHelper()).queryForId(lastLoginedUserId);
						
						if (mLastLoginedUser != null) {
							if (!StringUtils.isEmpty(mLastLoginedUser.getUserName()) 
									&& !StringUtils.isEmpty(mLastLoginedUser.getUserPwdPlain())) {
								isCurUserCanAutoLogin = true;
							}
						}
						
					} catch (SQLException e) {
						e.printStackTrace();
					}
					
				}
			}
		}

	}

	@Override
	public void initViews() {
	}

	@Override
	public void handleData() {

		// The view fades from half to full opacity over 2000 ms, and redirectTo runs only when the
		// animation ends.
		AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
		aa.setDuration(2000);
		mRootView.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				redirectTo();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 跳转到某页面
	 */
	private void redirectTo() {
		Intent intent = new Intent();
		// On the auto-login path the splash is not finished here. It stays until a network
		// callback starts the next page.
		if (isCurUserCanAutoLogin) {
			handleLogin();
		} else {
			if (isCurVerFirstOpen) {
				intent.setClass(mContext, GuideActivity.class);
			} else {
				intent.setClass(mContext, LoginActivity.class);
			}
			startActivity(intent);
			finish();
		}
	}
	
	private void handleLogin() {
		
		if (mLastLoginedUser != null) {
			mTelNum = mLastLoginedUser.getUserName();
			mOriginalPwd = mLastLoginedUser.getUserPwdPlain();
			// null is passed where the other ApiClient calls pass a request-start listener.
			ApiClient.loginInternel(mTelNum, mOriginalPwd, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							try {
								if (response.has("error")	&& response.getInt("error") == 0) {
									// The plain password is put back on the parsed user before
									// saving. This keeps the value that initData's auto-login
									// check needs on the next launch.
									User user = JSON.parseObject( response.getJSONObject("result").toString(), User.class);
									user.setUserPwdPlain(mOriginalPwd);
									
									Dao<User, String> userDaoUser = User.getDao(MGApp.getHelper());
									// The row is looked up by user name, the same value saved as
									// the last login id below, so update and insert both use one
									// id.
									User u = userDaoUser.queryForId(mTelNum);
									if (u != null) {
										userDaoUser.update(user);
									} else {
										userDaoUser.createIfNotExists(user);
									}
									LoadPref.getInstance().beginTransaction().setLastLoginUserId(user.getUserName()).commit();
									setCurUser(user);
									
									// The token from the login reply is handed to ApiClient before
									// the object-list request is made.
									ApiClient.setToken(user.getAuthToken());

									isAutoLoginSuccess = true;

									reqUserObjList();
								} else {
									// A missing or nonzero error goes to goAction with success
									// false, which leads to the guide or login page.
									isAutoLoginSuccess = false;
									goAction();
								}

							} catch (JSONException e) {
								e.printStackTrace();
								isAutoLoginSuccess = false;
								goAction();
							} catch (SQLException e) {
								e.printStackTrace();
								isAutoLoginSuccess = false;
								goAction();
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							isAutoLoginSuccess = false;
							goAction();
						}
					});

		}

	}

	private void reqUserObjList() {
		if (mCurUser != null) {
			ApiClient.getUserObjList(mCurUser.getUserId(), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								// There are four outcomes: error 0 with objects, error 0 with
								// none, error 1, and anything else. The first three open a page
								// directly, and only the last uses goAction.
								if (response.has("error") && response.getInt("error") == 0) {
									
									List<MGObject> userObjs = JSON.parseArray(response.getJSONObject("result").getJSONArray("objects").toString(), MGObject.class);
									
									Intent intent = new Intent();
									// Auto-login is turned on only when objects exist, so a user
									// with no device must log in by hand next time. The first
									// object becomes the current one.
									if (userObjs != null && (userObjs != null && userObjs.size() != 0)) {
										
										LoadPref.getInstance().beginTransaction().setUserCanAutoLogin(mCurUser.getUserName(), true).commit();
										
										ArrayList<MGObject> userObjList = new ArrayList<MGObject>();
										userObjList.addAll(userObjs);
										setUserObjList(userObjList);
										setCurObject(userObjs.get(0));
										
										intent.setClass(mContext, MainActivity.class);
									} else {
										mToast.toastMsg(R.string.alert_no_device);
										
										LoadPref.getInstance().beginTransaction().setUserCanAutoLogin(mCurUser.getUserName(), false).commit();
										
										intent.setClass(mContext, AddDeviceActivity.class);
										intent.putExtra("isFromLogin", true);
									}
									// CLEAR_TASK removes this splash along with the rest of the
									// task, so no finish call is made on this path.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);
								} else if (response.has("error") && response.getInt("error") == 1) {
									
									mToast.toastMsg(R.string.alert_no_device);
									LoadPref.getInstance().beginTransaction().setUserCanAutoLogin(mCurUser.getUserName(), false).commit();
									
									Intent intent = new Intent(mContext, AddDeviceActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.putExtra("isFromLogin", true);
									startActivity(intent);
								} else {
									// isAutoLoginSuccess was set true after login. It is reset
									// here so that goAction routes to the guide or login page.
									isAutoLoginSuccess = false;
									goAction();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								isAutoLoginSuccess = false;
								goAction();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							isAutoLoginSuccess = false;
							goAction();
						}
					});
		}
	}

	private void goAction() {
		// Routes by isAutoLoginSuccess and isCurVerFirstOpen. On failure it opens the guide on the
		// first open of a version and login otherwise. finish and the slide animation follow the
		// start of the next page.
		Intent intent = new Intent();

		if (isAutoLoginSuccess) {
			if (isCurVerFirstOpen) {
				intent.putExtra("isAutoLoginSuccess", true);
				intent.setClass(mContext, GuideActivity.class);
			} else {
				intent.setClass(mContext, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("telNum", mLastLoginedUser.getUserName());
			}

		} else {

			if (isCurVerFirstOpen) {
				intent.setClass(mContext, GuideActivity.class);
			} else {
				intent.setClass(mContext, LoginActivity.class);
			}

		}

		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.remain);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPause and onResume pass this screen's pause and resume on to JPush.
		JPushInterface.onPause(mContext);
	};

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(mContext);
	};
}
