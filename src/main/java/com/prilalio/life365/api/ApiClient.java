/*
 * Turns each server call into an HTTP request on the shared MyVolley queue. Public methods pass
 * alternating name/value pairs to get, post or send. send packs them into an ordered map, runs the
 * start callback on the caller's thread, then queues a JSONRequest. That request parses the whole
 * body as one JSON object for the success listener and routes HTTP or parse failures to the error
 * listener. The static token is read when each request's headers are built. Methods without
 * listener parameters use the static listeners, so setListeners must have been called first.
 */
package com.prilalio.life365.api;

import android.graphics.Bitmap;
import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 服务器接口。每个请求发往 URLs 中对应的地址，请求开始时回调 OnReqStartListener，
 * 登录后的 token 放在每个请求的 AuthToken 头里。服务器返回 {"error":0,"reason":"","result":...}。
 * 不带监听器的方法使用 setListeners() 设置的共用监听器。
 */
public class ApiClient {

	/**
	 * Called from send, or directly by getGetGeoAdrress, before the request is queued, so it runs
	 * before that request's response or error callback.
	 */
	public interface OnReqStartListener {
		void onReqStart();
	}

	/**
	 * When this is null, requests carry no AuthToken header. GlobalNetErrorHandler replaces it
	 * after logging in again, and BaseActivity restores it after the screen is recreated.
	 */
	private static String mToken;

	private static OnReqStartListener mOnReqStartListener;
	private static Response.Listener<JSONObject> mListener;
	private static Response.ErrorListener mErrorListener;

	public static void setToken(String token) {
		mToken = token;
	}

	public static String getToken() {
		return mToken;
	}

	/**
	 * 设置共用的请求开始、成功和失败监听器
	 */
	public static void setListeners(OnReqStartListener onReqStartListener,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// Each method reads these when it builds a request. Replacing them affects only requests
		// made afterwards, and queued requests keep the listeners they were given.
		mOnReqStartListener = onReqStartListener;
		mListener = listener;
		mErrorListener = errorListener;
	}

	/**
	 * 返回 JSON 的请求，GET 与 DELETE 的参数在地址里，POST 的参数在表单里
	 */
	private static class JSONRequest extends Request<JSONObject> {

		/**
		 * Only POST uses these, as the form body through getParams. GET and DELETE already carry
		 * them in the URL built by the constructor.
		 */
		private final Map<String, String> mParams;
		private final Response.Listener<JSONObject> mResponseListener;

		JSONRequest(int method, String url, Map<String, String> params,
				Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			// Methods other than POST get the pairs as a query string. For example, GET with
			// {ObjectID=7} turns url into url?ObjectID=7, and an empty map leaves a bare trailing
			// question mark.
			super(method, method == Method.POST ? url : url + "?" + encode(params), errorListener);
			mParams = params;
			mResponseListener = listener;
			setShouldCache(false);
		}

		@Override
		protected Map<String, String> getParams() {
			return mParams;
		}

		@Override
		public Map<String, String> getHeaders() {
			Map<String, String> headers = new HashMap<String, String>();
			// The header is added only when a token exists, so login and registration can run with
			// none set.
			if (mToken != null) {
				headers.put("AuthToken", mToken);
			}
			return headers;
		}

		@Override
		protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
			try {
				// The body is always decoded as UTF-8, whatever charset the server declares, and
				// the null cache entry means nothing is stored. A body that is not a JSON object,
				// such as an array or an HTML error page, becomes a ParseError for the error
				// listener.
				return Response.success(new JSONObject(new String(response.data, "UTF-8")), null);
			} catch (UnsupportedEncodingException e) {
				return Response.error(new ParseError(e));
			} catch (JSONException e) {
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(JSONObject response) {
			mResponseListener.onResponse(response);
		}
	}

	/**
	 * Joins the pairs as key=value with & between them, in map order, and URL-encodes only the
	 * values. Example: {Mobile=138 00, Name=a&b} gives Mobile=138+00&Name=a%26b.
	 */
	private static String encode(Map<String, String> params) {
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				query.append(query.length() > 0 ? "&" : "").append(param.getKey()).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
		return query.toString();
	}

	/**
	 * @param params 参数名与参数值交替排列
	 */
	private static void send(int method, String url, OnReqStartListener onReqStartListener,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Object... params) {
		// Insertion order keeps the fields in argument order. A repeated name keeps its first
		// position and takes the last value.
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Names sit at even indexes and values at odd ones. An odd count throws
		// ArrayIndexOutOfBoundsException, and a name that is not a String throws
		// ClassCastException.
		for (int i = 0; i < params.length; i += 2) {
			// Null values become empty strings and everything else goes through String.valueOf. So
			// true is sent as true, 5 as 5, and a double 160 as 160.0.
			map.put((String) params[i], params[i + 1] == null ? "" : String.valueOf(params[i + 1]));
		}
		if (onReqStartListener != null) {
			onReqStartListener.onReqStart();
		}
		// Needs MyVolley.init to have run, which MGApp.onCreate does. This only queues the request
		// and returns at once.
		MyVolley.getRequestQueue().add(new JSONRequest(method, url, map, listener, errorListener));
	}

	private static void get(String url, OnReqStartListener s, Response.Listener<JSONObject> l,
			Response.ErrorListener e, Object... params) {
		send(Request.Method.GET, url, s, l, e, params);
	}

	private static void post(String url, OnReqStartListener s, Response.Listener<JSONObject> l,
			Response.ErrorListener e, Object... params) {
		send(Request.Method.POST, url, s, l, e, params);
	}

	/**
	 * A null bitmap becomes an empty field. PNG ignores the quality value and keeps every pixel,
	 * and NO_WRAP keeps the Base64 text free of line breaks so it stays one form value.
	 */
	private static String toBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	// ---------------- 账号 ----------------

	public static void loginInternel(String userName, String pwd, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		// Credentials go in the POST body. GlobalNetErrorHandler also calls this, with no start
		// listener, to get a fresh token.
		post(URLs.USER_LOGIN, s, l, e, "UserName", userName, "Password", pwd);
	}

	public static void reqRegisterVerifyCode(String tel, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		post(URLs.SMS_VERIFY, s, l, e, "Mobile", tel);
	}

	public static void userRegister(String tel, String verifyCode, String pwd, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		post(URLs.USER_REGISTER, s, l, e, "UserName", tel, "VerifyCode", verifyCode, "Password", pwd);
	}

	public static void reqSetNewPwdVerifyCode(String tel) {
		// Uses the shared listeners, like every method here without listener parameters.
		post(URLs.SMSVerifyForChangePassword, mOnReqStartListener, mListener, mErrorListener, "Mobile", tel);
	}

	public static void setNewPwd(String tel, String verifyCode, String newPwd) {
		// Proves identity with the SMS code, whereas UpdateUserPassword needs the old password.
		post(URLs.UpdateUserPasswordForVerifyCode, mOnReqStartListener, mListener, mErrorListener,
				"UserName", tel, "VerifyCode", verifyCode, "Password", newPwd);
	}

	public static void UpdateUserPassword(String userName, String oldPwd, String newPwd, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		post(URLs.UpdateUserPassword, s, l, e, "UserName", userName, "OldPassword", oldPwd, "Password", newPwd);
	}

	public static void ExperienceSettings(int userId, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		get(URLs.ExperienceSettings, s, l, e, "UserID", userId);
	}

	public static void ExperienceSettings_Post(int userId, boolean isJoin, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		post(URLs.ExperienceSettings, s, l, e, "UserID", userId, "IsJoin", isJoin);
	}

	/**
	 * MessageBoxSettings_POST writes to this same URL, so only the HTTP method separates reading
	 * from writing.
	 */
	public static void getMessageBoxSettings(int userId, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		get(URLs.MessageBoxSettings, s, l, e, "UserID", userId);
	}

	public static void MessageBoxSettings_POST(int userId, boolean isNoRemind, boolean isSOSRemind,
			OnReqStartListener s, Response.Listener<JSONObject> l, Response.ErrorListener e) {
		post(URLs.MessageBoxSettings, s, l, e, "UserID", userId, "IsNoRemind", isNoRemind, "IsSOSRemind", isSOSRemind);
	}

	public static void submitAdvise(int userId, String userName, String content, String appName,
			String versionName, int type, OnReqStartListener s, Response.Listener<JSONObject> l,
			Response.ErrorListener e) {
		post(URLs.OpinionSettings, s, l, e, "UserID", userId, "UserName", userName, "Content", content,
				"AppName", appName, "Version", versionName, "Type", type);
	}

	// ---------------- 监护对象与绑定 ----------------

	public static void getUserObjList(int userId, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		get(URLs.UserObjList, s, l, e, "UserID", userId);
	}

	public static void isIMEIExists(String imei, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		get(URLs.isIMEIExists, s, l, e, "IMEI", imei);
	}

	public static void sendNetCMD(int userId, int objectId, String cmd, String cmdVal, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		post(URLs.SEND_CMD, s, l, e, "UserID", userId, "ObjectID", objectId, "Cmd", cmd, "CmdValue", cmdVal);
	}

	public static void submitWearerInfo(String imei, String sim, String humanName, String birthday, boolean sex,
			double height, double weight, Bitmap avatar, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		// Sex is sent as true or false and the sizes as decimal text, so a height of 160 becomes
		// 160.0. The avatar is turned into PNG Base64 by toBase64.
		post(URLs.ObjectBasic, s, l, e, "IMEI", imei, "SIM", sim, "HumanName", humanName, "Birthday", birthday,
				"HumanSex", sex, "Height", height, "Weight", weight, "AvatarImage", toBase64(avatar));
	}

	public static void submitRelationship(int userId, String userName, String imei, String relationship,
			boolean isAdmin) {
		// Links the user to the watch by IMEI rather than ObjectID and reports through the shared
		// listeners. ObjectMemberCancelFocus sends a DELETE to the same URL.
		post(URLs.UserObjRelation, mOnReqStartListener, mListener, mErrorListener, "UserID", userId,
				"UserName", userName, "IMEI", imei, "RelationShip", relationship, "isAdmin", isAdmin);
	}

	/**
	 * Same URL that submitWearerInfo posts to, but here UserID and ObjectID go in the query
	 * string.
	 */
	public static void getWearerInfo(int userId, int objectId, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		get(URLs.ObjectBasic, s, l, e, "UserID", userId, "ObjectID", objectId);
	}

	public static void getObjectStatus(int objectId, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		get(URLs.ObjectStatus, s, l, e, "ObjectID", objectId);
	}

	public static void UpdateObjectSIM(int objectId, String sim, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		post(URLs.UpdateObjectSIM, s, l, e, "ObjectID", objectId, "SIM", sim);
	}

	public static void UpdateObjectHumanName(int objectId, String name, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		post(URLs.UpdateObjectHumanName, s, l, e, "ObjectID", objectId, "HumanName", name);
	}

	public static void UpdateObjectHumanHeight(int objectId, double height, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		post(URLs.UpdateObjectHumanHeight, s, l, e, "ObjectID", objectId, "Height", height);
	}

	public static void UpdateObjectHumanWeight(int objectId, double weight, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		post(URLs.UpdateObjectHumanWeight, s, l, e, "ObjectID", objectId, "Weight", weight);
	}

	public static void UpdateObjectHumanBirthday(int objectId, String birthday, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		post(URLs.UpdateObjectHumanBirthday, s, l, e, "ObjectID", objectId, "Birthday", birthday);
	}

	public static void UpdateObjectumanSex(int objectId, boolean sex, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		post(URLs.UpdateObjectHumanSex, s, l, e, "ObjectID", objectId, "HumanSex", sex);
	}

	public static void UpdateObjectHumanRelationship(int objectId, int userId, String relationship,
			OnReqStartListener s, Response.Listener<JSONObject> l, Response.ErrorListener e) {
		// Sends UserID as well as ObjectID, unlike the other single-field updates.
		post(URLs.UpdateObjectHumanRelationship, s, l, e, "ObjectID", objectId, "UserID", userId,
				"RelationShip", relationship);
	}

	public static void UpdateObjectAvatarImage(int objectId, Bitmap avatar, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		post(URLs.UpdateObjectAvatarImage, s, l, e, "ObjectID", objectId, "AvatarImage", toBase64(avatar));
	}

	/**
	 * ObjectID is a String here but an int elsewhere. send turns both into the same text, so 7 and
	 * the string 7 post alike.
	 */
	public static void submitMutePeriod(String objectId, int muteId, String muteTime, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		post(URLs.UpdateObjectMuteTime, s, l, e, "ObjectID", objectId, "MuteID", muteId, "MuteTime", muteTime);
	}

	public static void delMuteTimeItem(String objectId, String muteId) {
		post(URLs.DelObjectMuteTime, mOnReqStartListener, mListener, mErrorListener, "ObjectID", objectId,
				"MuteID", muteId);
	}

	public static void ObjectManagement(int userId, int objectId, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		post(URLs.ObjectManagement, s, l, e, "UserID", userId, "ObjectID", objectId);
	}

	public static void ObjectMemberCancelFocus(int userId, int objectId, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		// DELETE puts the pairs in the query string, because JSONRequest sends a form body only
		// for POST.
		send(Request.Method.DELETE, URLs.UserObjRelation, s, l, e, "UserID", userId, "ObjectID", objectId);
	}

	// ---------------- 家庭成员 ----------------

	public static void getFamilyMembers(int objectId, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		get(URLs.ObjectMember, s, l, e, "ObjectID", objectId);
	}

	/**
	 * memberUserId is a String passed straight into UserID. setUserObjSOS and
	 * removeUserObjMember_Registered take it the same way.
	 */
	public static void changeManament(String memberUserId, int objectId, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		post(URLs.ChangeManagement, s, l, e, "UserID", memberUserId, "ObjectID", objectId);
	}

	public static void setUserObjSOS(String memberUserId, int objectId, int sosLevel, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		post(URLs.UpdateUserObjSOS, s, l, e, "UserID", memberUserId, "ObjectID", objectId, "SOSLevel", sosLevel);
	}

	public static void removeUserObjMember(String mobile, int objectId, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		// Removes an invited number with a POST. Members with an account are removed by UserID
		// through removeUserObjMember_Registered.
		post(URLs.DelInviteMember, s, l, e, "Mobile", mobile, "ObjectID", objectId);
	}

	public static void removeUserObjMember_Registered(String memberUserId, int objectId, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		// Same URL as getFamilyMembers; the DELETE method is what makes this a removal.
		send(Request.Method.DELETE, URLs.ObjectMember, s, l, e, "UserID", memberUserId, "ObjectID", objectId);
	}

	public static void reqUserMemberInvite(int userId, int objectId, String mobile) {
		post(URLs.InviteUserRelation, mOnReqStartListener, mListener, mErrorListener, "UserID", userId,
				"ObjectID", objectId, "Mobile", mobile);
	}

	// ---------------- 消息 ----------------

	public static void getMsgData(int userId, int objectId, String sTime, String eTime, int msgType,
			OnReqStartListener s, Response.Listener<JSONObject> l, Response.ErrorListener e) {
		get(URLs.Message, s, l, e, "UserID", userId, "ObjectID", objectId, "STime", sTime, "ETime", eTime,
				"MsgType", msgType);
	}

	public static void handleFocusReq(String recId, boolean isAgree, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		post(URLs.CheckUserObjRelation, s, l, e, "RecID", recId, "IsAgree", isAgree);
	}

	// ---------------- 位置、轨迹与安全区域 ----------------

	public static void getLocData(int objectId, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		get(URLs.ObjectLocation, s, l, e, "ObjectID", objectId);
	}

	/**
	 * Both times are sent as given and URL-encoded into the query, so spaces and colons arrive
	 * intact.
	 */
	public static void getTrackData(int objectId, String sTime, String eTime, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		get(URLs.Tracks, s, l, e, "ObjectID", objectId, "STime", sTime, "ETime", eTime);
	}

	public static void getEfenceList(int objectId, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		get(URLs.SafeRegion, s, l, e, "ObjectID", objectId);
	}

	public static void submitSafeAreaInfo(int userId, int objectId, int safeRegionId, String name, String sTime,
			String eTime, String period, double lat, double lng, int radius, String address,
			OnReqStartListener s, Response.Listener<JSONObject> l, Response.ErrorListener e) {
		// Field names match SafeRegion, with lng sent as Lon. Numbers go as decimal text, so a
		// radius of 500 is sent as 500 and a lat of 31.2 as 31.2.
		post(URLs.SafeRegion, s, l, e, "UserID", userId, "ObjectID", objectId, "SafeRegionID", safeRegionId,
				"SafeRegionName", name, "StartTime", sTime, "StopTime", eTime, "Period", period, "Lat", lat,
				"Lon", lng, "DefenseRadius", radius, "Address", address);
	}

	public static void delSafeRegion(int safeRegionId, OnReqStartListener s,
			Response.Listener<JSONObject> l, Response.ErrorListener e) {
		post(URLs.DelSafeRegion, s, l, e, "SafeRegionID", safeRegionId);
	}

	/**
	 * 逆地理编码，返回地址文字
	 */
	public static void getGetGeoAdrress(double lng, double lat, OnReqStartListener s,
			Response.Listener<String> l, Response.ErrorListener e) {
		// Runs the start callback itself because this request does not go through send.
		if (s != null) {
			s.onReqStart();
		}
		// StringRequest hands the raw body to the listener with no JSON parsing and no AuthToken
		// header. The doubles are appended without encoding, so lng 121.5 and lat 31.2 give
		// ?lng=121.5&lat=31.2.
		StringRequest request = new StringRequest(Request.Method.GET, URLs.ReverseGeo + "?lng=" + lng + "&lat=" + lat, l, e);
		request.setShouldCache(false);
		MyVolley.getRequestQueue().add(request);
	}
}
