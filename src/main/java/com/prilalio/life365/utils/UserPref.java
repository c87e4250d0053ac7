/*
 * Stores the logged-in user's numeric id in the "user" preferences file. getUserID gives -1 until
 * an id is written. Each getInstance builds a fresh wrapper, and setUserID commits at once.
 */
package com.prilalio.life365.utils;

import com.prilalio.life365.MGApp;

/**
 * 当前登录用户的ID，登录时写入。
 */
public class UserPref {

	private static final String PREF_FILE_NAME = "user";
	private static final String USER_ID = "UserID";

	private final PrefUtils mPrefUtils;

	private UserPref() {
		mPrefUtils = new PrefUtils(MGApp.pThis, PREF_FILE_NAME);
	}

	public static UserPref getInstance() {
		return new UserPref();
	}

	public int getUserID() {
		return mPrefUtils.getPrefInt(USER_ID, -1);
	}

	public void setUserID(int userId) {
		mPrefUtils.setPrefInt(USER_ID, userId);
	}
}
