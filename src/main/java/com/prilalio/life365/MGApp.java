/*
 * Runs once when the process starts. It keeps this instance in a static field for code that needs
 * a Context, then starts the map SDK, the shared request queue and the push SDK; the database
 * helper is created only when first requested.
 */
package com.prilalio.life365;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.prilalio.life365.api.MyVolley;
import com.prilalio.life365.utils.DatabaseHelper;

/**
 * 应用入口：保存全局 Context，初始化地图SDK、网络请求队列、推送SDK和本地数据库。
 */
public class MGApp extends Application {

	public static MGApp pThis;

	private static DatabaseHelper mDatabaseHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		pThis = this;
		mDatabaseHelper = null;
		SDKInitializer.initialize(this);
		MyVolley.init(this);
		JPushInterface.init(this);
	}

	/**
	 * Only valid after onCreate has set pThis. The first call builds the helper and later calls
	 * return that same helper.
	 */
	public static DatabaseHelper getHelper() {
		if (mDatabaseHelper == null) {
			mDatabaseHelper = new DatabaseHelper(pThis);
		}
		return mDatabaseHelper;
	}
}
