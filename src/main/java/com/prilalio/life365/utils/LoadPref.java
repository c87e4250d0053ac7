/*
 * Keeps launch state in the "load" preferences file through PrefUtils. That state is whether this
 * is the first open, the stored version code, whether the last session ended by logout, the last
 * user id, and an auto-login flag per user. Setters return this so calls can chain. Writes made
 * outside beginTransaction and commit are committed one at a time, while writes inside them go out
 * in a single commit.
 */
package com.prilalio.life365.utils;

import com.prilalio.life365.MGApp;

/**
 * 应用启动相关的设置：首次打开、版本号、上次登录的用户、是否可自动登录。
 */
public class LoadPref {

	private static final String PREF_FILE_NAME = "load";
	private static final String FIRST_LOAD = "FirstLoad";
	private static final String VERSION_CODE = "VersionCode";
	private static final String LAST_FROM_LOGOUT = "LastFromLogout";
	private static final String LAST_LOGIN_USER_ID = "LastLoginUserId";
	/**
	 * A prefix: the user name is appended to it, so each account has its own key, such as
	 * "CanAutoLogin_abc" for user abc.
	 */
	private static final String CAN_AUTO_LOGIN = "CanAutoLogin_";

	private final PrefUtils mPrefUtils;

	private LoadPref() {
		mPrefUtils = new PrefUtils(MGApp.pThis, PREF_FILE_NAME);
	}

	/**
	 * Each call builds a new instance with its own editor, so a transaction begun on one instance
	 * is invisible to another. Chain on one object, as in
	 * getInstance().beginTransaction().setFirstLoad(false).commit().
	 */
	public static LoadPref getInstance() {
		return new LoadPref();
	}

	public LoadPref beginTransaction() {
		mPrefUtils.beginTransaction();
		return this;
	}

	public LoadPref commit() {
		mPrefUtils.commit();
		return this;
	}

	public boolean isFristLoad() {
		// Defaults to true, so a fresh install counts as a first load until false is written.
		return mPrefUtils.getPrefBoolean(FIRST_LOAD, true);
	}

	public LoadPref setFirstLoad(boolean firstLoad) {
		mPrefUtils.setPrefBoolean(FIRST_LOAD, firstLoad);
		return this;
	}

	public int getVersionCode() {
		// 0 when no version code has been stored yet.
		return mPrefUtils.getPrefInt(VERSION_CODE, 0);
	}

	public LoadPref setVersionCode(int versionCode) {
		mPrefUtils.setPrefInt(VERSION_CODE, versionCode);
		return this;
	}

	public boolean isLastFromLogout() {
		return mPrefUtils.getPrefBoolean(LAST_FROM_LOGOUT, false);
	}

	public LoadPref setLastFromLogout(boolean fromLogout) {
		mPrefUtils.setPrefBoolean(LAST_FROM_LOGOUT, fromLogout);
		return this;
	}

	public String getLastLoginUserId() {
		// Empty string when no user id has been stored.
		return mPrefUtils.getPrefString(LAST_LOGIN_USER_ID, "");
	}

	public LoadPref setLastLoginUserId(String userName) {
		mPrefUtils.setPrefString(LAST_LOGIN_USER_ID, userName);
		return this;
	}

	public boolean isUserCanAutoLogin(String userName) {
		return mPrefUtils.getPrefBoolean(CAN_AUTO_LOGIN + userName, false);
	}

	public LoadPref setUserCanAutoLogin(String userName, boolean canAutoLogin) {
		mPrefUtils.setPrefBoolean(CAN_AUTO_LOGIN + userName, canAutoLogin);
		return this;
	}
}
