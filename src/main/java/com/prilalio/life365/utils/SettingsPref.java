/*
 * Keeps per-user settings in a preferences file via PrefUtils: list page size, nearby radar
 * radius, refresh interval, map mode, message and sound toggles, the SOS switch, and last GPS
 * times and location JSON per object. getInstance rebinds the static PrefUtils to the current
 * user's file on every call, then returns one shared instance. Every instance method reads and
 * writes that static PrefUtils, so it acts on whichever file the latest getInstance call chose.
 * Setters return this, so calls chain, for example
 * getInstance().beginTransaction().setPageSize(20).commit().
 */
package com.prilalio.life365.utils;

import android.content.Context;

import com.prilalio.life365.MGApp;

public class SettingsPref {
	// 当前登录的用于存储个人设置参数的文件
	private static String PREF_FILE_NAME;

	private static final String LAST_GPS_TIME = "lastGPSTime";
	private static final String LAST_LOC_DATA = "lastLocData";

	/**
	 * Static, like mPrefUtils, and overwritten by each getInstance call rather than set once.
	 */
	private static Context mContext;

	/**
	 * Created once under a double-checked lock and then reused; only the static PrefUtils changes
	 * between calls.
	 */
	private static SettingsPref mInstance = null;

	private static PrefUtils mPrefUtils = null;

	public static SettingsPref getInstance() {
		mContext = MGApp.pThis;
		// The file name is built on every call from the user ID UserPref holds now, so each user
		// who logs in gets their own file.
		PREF_FILE_NAME = "settings_" + UserPref.getInstance().getUserID();
		// A new PrefUtils replaces the previous one each time, so an instance reference kept from
		// an earlier call follows the newest user's file.
		mPrefUtils = new PrefUtils(mContext, PREF_FILE_NAME);
		if (mInstance == null) {
			synchronized (SettingsPref.class) {
				if (mInstance == null) {
					mInstance = new SettingsPref();
				}
			}
		}
		return mInstance;
	}

	// 开始事务
	public SettingsPref beginTransaction() {
		// Opens a batch on the current PrefUtils; calls made after a later getInstance go to a new
		// PrefUtils that never saw this call.
		mPrefUtils.beginTransaction();
		return this;
	}

	public SettingsPref commit() {
		// Ends the batch on the current PrefUtils and returns this so the chain can go on.
		mPrefUtils.commit();
		return this;
	}

	// 分页加载数据条数
	private final String PAGESIZE = "PageSize";

	public int getPageSize() {
		// Returns 10 when no page size has been stored for this user.
		return mPrefUtils.getPrefInt(PAGESIZE, 10);
	}

	public SettingsPref setPageSize(int pageSize) {
		mPrefUtils.setPrefInt(PAGESIZE, pageSize);
		return this;
	}

	// 圈子成员配置参数相关
	private final String NEARBYRADIUS = "NearbyRadius";

	// 获取圈子附近雷达扫描半径，默认5000m
	public int getNearbyRadius() {
		return mPrefUtils.getPrefInt(NEARBYRADIUS, 5000);
	}

	public SettingsPref setNearbyRadius(int radius) {
		mPrefUtils.setPrefInt(NEARBYRADIUS, radius);
		return this;
	}

	/**
	 * 手机LBS定位回传间隔 time_interval ： int
	 * 
	 */
	private final String MAP_REFRESH_TIME_INTERVAL = "refreshTime";

	public int getRefreshTimeInterval() {
		// Returns 30 when no interval is stored; the code does not show the unit.
		return mPrefUtils.getPrefInt(MAP_REFRESH_TIME_INTERVAL, 30);
	}

	public SettingsPref setRefreshTimeInterval(int time_interval) {
		mPrefUtils.setPrefInt(MAP_REFRESH_TIME_INTERVAL, time_interval);
		return this;
	}

	// 地图主页相关
	private final String MAP_SATELLITE = "map_satellite";

	public boolean isMapSatellite() {
		return mPrefUtils.getPrefBoolean(MAP_SATELLITE, false);
	}

	public SettingsPref setMapSatellite(boolean newVal) {
		mPrefUtils.setPrefBoolean(MAP_SATELLITE, newVal);
		return this;
	}

	// 消息设置相关
	private final String DO_NOT_DISTURB = "DoNotDisturb";

	public boolean isDoNoDisturb() {
		// Do-not-disturb, message sound, vibration and hand-control sound default to true, while
		// system and 4S message flags default to false.
		return mPrefUtils.getPrefBoolean(DO_NOT_DISTURB, true);
	}

	public SettingsPref setDoNoDisturb(boolean newVal) {
		mPrefUtils.setPrefBoolean(DO_NOT_DISTURB, newVal);
		return this;
	}

	private final String RECEIVE_SYS_MSG = "ReceiveSysMsg";

	public boolean getReceiveSysMsg() {
		return mPrefUtils.getPrefBoolean(RECEIVE_SYS_MSG, false);
	}

	public SettingsPref setReceiveSysMsg(boolean newVal) {
		mPrefUtils.setPrefBoolean(RECEIVE_SYS_MSG,newVal);
		return this;
	}

	private final String RECEIVE_4S_MSG = "Receive4sMsg";

	public boolean getReceive4sMsg() {
		return mPrefUtils.getPrefBoolean(RECEIVE_4S_MSG, false);
	}

	public SettingsPref setReceive4sMsg(boolean newVal) {
		mPrefUtils.setPrefBoolean(RECEIVE_4S_MSG, newVal);
		return this;
	}

	private final String MSGSOUND = "msgSound";

	public boolean isMsgSound() {
		return mPrefUtils.getPrefBoolean(MSGSOUND, true);
	}

	public SettingsPref setMsgSound(boolean newVal) {
		mPrefUtils.setPrefBoolean(MSGSOUND, newVal);
		return this;
	}

	private final String MSGVIBRATE = "msgVibrate";

	public boolean isMsgVibrate() {
		return mPrefUtils.getPrefBoolean(MSGVIBRATE, true);
	}

	public SettingsPref setMsgVibrate(boolean newVal) {
		mPrefUtils.setPrefBoolean(MSGVIBRATE, newVal);
		return this;
	}

	private final String HAND_CTRL_SOUND = "handCtrlSound";

	public boolean isHandCtrlSound() {
		return mPrefUtils.getPrefBoolean(HAND_CTRL_SOUND, true);
	}

	public SettingsPref setHandCtrlSound(boolean newVal) {
		mPrefUtils.setPrefBoolean(HAND_CTRL_SOUND, newVal);
		return this;
	}

	private final String SLIDE_BACK_SHOW_CASE = "SlideBackShowCase";

	public boolean isSlideBackShowCaseShowed() {
		return mPrefUtils.getPrefBoolean(SLIDE_BACK_SHOW_CASE, false);
	}

	public SettingsPref setSlideBackShowCase(boolean newVal) {
		mPrefUtils.setPrefBoolean(SLIDE_BACK_SHOW_CASE, newVal);
		return this;
	}

	private final String LAST_MSG_BOX_REQ_SUCCESS_TIME = "lastMsgBoxReqSuccessTime";
	/**
	 * Returned until a time has been stored for that user and object type.
	 */
	private final String mDefaultSuccessTime = "1979-01-01 00:00:00";

	public String getLastMsgBoxReqSuccessTime(int userId, int objectType) {
		// The key holds both numbers, so userId 7 with objectType 2 reads
		// "lastMsgBoxReqSuccessTime_7_2", and each pair keeps its own time.
		return mPrefUtils.getPrefString(LAST_MSG_BOX_REQ_SUCCESS_TIME + "_"
				+ userId + "_" + objectType, mDefaultSuccessTime);
	}

	public SettingsPref setLastMsgBoxSettingsPref(int userId, int objectType,
			String newTimeStr) {
		// Builds the same key as getLastMsgBoxReqSuccessTime, so a time written here is the one
		// that getter returns.
		mPrefUtils.setPrefString(LAST_MSG_BOX_REQ_SUCCESS_TIME + "_" + userId
				+ "_" + objectType, newTimeStr);
		return this;
	}

	// 记录当前登录的userid
	private final String CUR_LOGINED_USERID = "curLoginedUserId";

	public int getCurLoginedUserId() {
		// 默认值为-1，说明当前没有用户登录，与登录的用户ID为0区别开
		return mPrefUtils.getPrefInt(CUR_LOGINED_USERID, -1);
	}

	public SettingsPref setCurLoginedUserId(int curLoginedUserId) {
		mPrefUtils.setPrefInt(CUR_LOGINED_USERID, curLoginedUserId);
		return this;
	}

	// 记录当前登录用户-[真正管理管理控制SOS功能开启关闭的标志]
	private final String CUR_LOGINED_USERID_SOS_SWITCH = "curLoginedUserIdSOSSwitch";

	public boolean isSOSSwitchOn(int curLoginedUserId) {
		// The key carries the user ID, so user 5 reads "curLoginedUserIdSOSSwitch_5"; SOS counts
		// as on until false is stored for that user.
		return mPrefUtils.getPrefBoolean(CUR_LOGINED_USERID_SOS_SWITCH + "_" + curLoginedUserId, true);
	}

	public SettingsPref setSOSSwitchOn(int curLoginedUserId, boolean isSwitchOn) {
		mPrefUtils.setPrefBoolean(CUR_LOGINED_USERID_SOS_SWITCH + "_" + curLoginedUserId, isSwitchOn);
		return this;
	}

	// 记录好友最后一条GPS信息对应的位置信息的时间
	public String getLastGPSTime(String objectId) {
		// Returns an empty string when no GPS time has been stored for this objectId.
		return mPrefUtils.getPrefString(LAST_GPS_TIME + "_" + objectId, "");
	}

	public SettingsPref setLastGPSTime(String objectId, String gpsTime) {
		mPrefUtils.setPrefString(LAST_GPS_TIME + "_" + objectId, gpsTime);
		return this;
	}

	// 记录指定的终端号上次保存的终端返回的最新GPS位置信息
	public SettingsPref setLastLocData(int lid, String lastLocDataJSONStr) {
		// Stores the JSON text as given under a key per terminal, so lid 3 writes "lastLocData_3"
		// and replaces any earlier value.
		mPrefUtils.setPrefString(LAST_LOC_DATA + "_" + lid, lastLocDataJSONStr);
		return this;
	}

	// 记录指定的终端号上次保存的终端返回的最新GPS位置信息
	public String getLastLocData(int lid) {
		// Returns an empty string when nothing has been saved for lid, so check for that before
		// parsing the result as JSON.
		return mPrefUtils.getPrefString(LAST_LOC_DATA + "_" + lid,"");
	}

}
