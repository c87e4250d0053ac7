/*
 * Shows the current watch's latest location on a map and keeps it refreshed while the screen is
 * visible. The watch list and current watch are mUserObjList and mCurObject, held by the base
 * class. reqUserObjList reloads them from the server, keeps the current watch if its id is still
 * present, and calls showUserObjList. That method rebuilds the avatar strip and requests the
 * location and unread-message state for the current watch. A Handler re-posts mRefreshLocation at
 * the configured interval between onResume and onPause. Event-bus tags let other screens trigger
 * the list reload and the unread check, and onNewIntent forces a reload with a progress dialog.
 */
package com.prilalio.life365.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.GlobalNetErrorHandler;
import com.prilalio.life365.api.MyVolley;
import com.prilalio.life365.bean.LocData;
import com.prilalio.life365.bean.MGObject;
import com.prilalio.life365.bean.MsgUnreadNumUpdateEvent;
import com.prilalio.life365.bean.UserObjListUpdateEvent;
import com.prilalio.life365.ui.widget.MyInfoWindow;
import com.prilalio.life365.utils.SettingsPref;
import com.prilalio.life365.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

import java.util.Date;
import java.util.List;

/**
 * 主页：地图上显示当前监护对象的最新位置，定时刷新；顶部切换监护对象、进入消息；
 * 侧边菜单进入各功能页面。
 */
public class MainActivity extends MapBaseActivity {

	private MyInfoWindow mInfoWindow;
	private LinearLayout ll_avatar_list_wrapper;
	private View slidingmenumain;
	private View iv_unread;
	private long mLastBackPressedTime;
	/**
	 * Created with the activity on the main thread, so refresh callbacks run there.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * 按设置的间隔刷新位置
	 */
	private final Runnable mRefreshLocation = new Runnable() {
		@Override
		public void run() {
			reqLocData();
			// The interval is read again on each tick, so a changed setting applies from the next
			// run; a setting of 30 gives 30000 ms.
			mHandler.postDelayed(this, SettingsPref.getInstance().getRefreshTimeInterval() * 1000L);
		}
	};

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_home);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
	}

	@Override
	public void initViews() {
		super.setupActionBar("", 1, R.mipmap.ic_actionbar_more, -1);
		initBaiduMapSettings((MapView) findViewById(R.id.bmapView));
		mInfoWindow = new MyInfoWindow(mMapView, mContext, (FrameLayout) findViewById(R.id.infowindow_contener));
		ll_avatar_list_wrapper = (LinearLayout) findViewById(R.id.ll_avatar_list_wrapper);
		slidingmenumain = findViewById(R.id.slidingmenumain);
		iv_unread = findViewById(R.id.iv_unread);
	}

	@Override
	public void handleData() {
		// A current object that is already set, such as one from login, is shown at once with its
		// stored location before the server list arrives.
		if (mCurObject != null) {
			showUserObjList();
		}
		// The list is always reloaded from the server on entry.
		reqUserObjList(new UserObjListUpdateEvent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mCurObject != null) {
			// The loop starts only when an object is known at resume time; the first tick waits
			// one full interval because showUserObjList already requests a location.
			mHandler.postDelayed(mRefreshLocation, SettingsPref.getInstance().getRefreshTimeInterval() * 1000L);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the loop so no location requests run while the screen is hidden.
		mHandler.removeCallbacks(mRefreshLocation);
	}

	/**
	 * 顶部的监护对象头像列表，当前对象排在最前
	 */
	private void showUserObjList() {
		// The strip is rebuilt from scratch on each call, so it matches the current list and
		// selection.
		ll_avatar_list_wrapper.removeAllViews();
		for (final MGObject obj : mUserObjList) {
			View item = mInflater.inflate(R.layout.layout_avatar_item, ll_avatar_list_wrapper, false);
			((TextView) item.findViewById(R.id.tv_name)).setText(obj.getNickName());
			CircleImageView avatar = (CircleImageView) item.findViewById(R.id.civ_avatar);
			if (!StringUtils.isEmpty(obj.getAvatarImage())) {
				MyVolley.getImageLoader().get(obj.getAvatarImage(),
						ImageLoader.getImageListener(avatar, R.mipmap.ic_avatar_holder, R.mipmap.ic_avatar_holder));
			}
			// Objects are compared by id: the current one is fully opaque and the others are half
			// transparent.
			item.setAlpha(obj.getObjectId() == mCurObject.getObjectId() ? 1f : 0.5f);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the current avatar opens its info; tapping another makes it current
					// and rebuilds the strip, which also reloads its location and unread state.
					if (obj.getObjectId() == mCurObject.getObjectId()) {
						startActivity(new Intent(mContext, WearerInfoActivity.class));
					} else {
						setCurObject(obj);
						showUserObjList();
					}
				}
			});
			ll_avatar_list_wrapper.addView(item);
		}
		setTitle(mCurObject.getNickName());
		// The last saved location for this object is shown first so the map has content while the
		// new request runs; if nothing parses to a LocData, no info window is shown.
		LocData cached = JSON.parseObject(SettingsPref.getInstance().getLastLocData(mCurObject.getObjectId()), LocData.class);
		if (cached != null) {
			mInfoWindow.showInfo(mCurObject, cached);
		}
		reqLocData();
		reqUnreadMsg();
	}

	private void reqLocData() {
		// The object is captured so the reference check below can drop a reply meant for an
		// earlier selection.
		final MGObject obj = mCurObject;
		ApiClient.getLocData(obj.getObjectId(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// This is a reference comparison: after setCurObject switches objects, or a
					// reload replaces the list with new instances, the reply is ignored.
					if (response.getInt("error") == 0 && obj == mCurObject) {
						String result = response.getJSONObject("result").toString();
						// Stores the raw result JSON under the object id; showUserObjList reads it
						// back as the cached location.
						SettingsPref.getInstance().beginTransaction().setLastLocData(obj.getObjectId(), result).commit();
						mInfoWindow.showInfo(obj, JSON.parseObject(result, LocData.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, GlobalNetErrorHandler.getInstance(mContext, mCurUser, null));
	}

	/**
	 * 上次查看消息之后有新消息时显示未读标记
	 */
	private void reqUnreadMsg() {
		// Asks for messages between the last successful message-box fetch for this user and object
		// and now; any result counts as unread.
		String lastTime = SettingsPref.getInstance().getLastMsgBoxReqSuccessTime(mCurUser.getUserId(), mCurObject.getObjectId());
		ApiClient.getMsgData(mCurUser.getUserId(), mCurObject.getObjectId(), lastTime, StringUtils.getNow(), 0, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// A failed request or an empty array hides the badge.
							boolean hasNew = response.getInt("error") == 0 && response.getJSONArray("result").length() > 0;
							iv_unread.setVisibility(hasNew ? View.VISIBLE : View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, GlobalNetErrorHandler.getInstance(mContext, mCurUser, null));
	}

	@Subcriber(tag = "msg_unread_num_update")
	private void onMsgUnreadNumUpdate(MsgUnreadNumUpdateEvent event) {
		// Other screens post this tag to re-check the badge.
		reqUnreadMsg();
	}

	/**
	 * 重新获取监护对象列表：当前对象还在则保留，没有手表时去添加手表
	 */
	@Subcriber(tag = "update_user_obj_list")
	private void reqUserObjList(final UserObjListUpdateEvent event) {
		ApiClient.getUserObjList(mCurUser.getUserId(), new ApiClient.OnReqStartListener() {
			@Override
			public void onReqStart() {
				// The dialog appears only for forced updates such as the one from onNewIntent; the
				// reply dismisses it in every case.
				if (event.isForceUpdate()) {
					mProgressDialog.setMessage(R.string.updating_watch_list).show();
				}
			}
		}, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mProgressDialog.dismiss();
				try {
					if (response.getInt("error") == 0) {
						List<MGObject> userObjs = JSON.parseArray(response.getJSONObject("result")
								.getJSONArray("objects").toString(), MGObject.class);
						// Defaults to the first object; the loop replaces it with the entry whose
						// id matches the current object, so if the current watch was removed, the
						// first one is chosen.
						MGObject cur = userObjs.get(0);
						for (MGObject obj : userObjs) {
							if (mCurObject != null && obj.getObjectId() == mCurObject.getObjectId()) {
								cur = obj;
							}
						}
						// The fresh instances replace the old ones, so mCurObject is set to the
						// new instance of the same watch.
						setUserObjList(userObjs);
						setCurObject(cur);
						showUserObjList();
					} else {
						// Any non-zero error is treated as having no watch left, and the task is
						// cleared so the user lands on adding a watch.
						startActivity(new Intent(mContext, AddDeviceActivity.class).putExtra("isFromLogin", true)
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
	}

	/**
	 * 添加手表后回到主页（位于栈顶时不重新创建）
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls see it.
		setIntent(intent);
		reqUserObjList(new UserObjListUpdateEvent(true));
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.iv_ab_left_btn:
				// Toggles the menu and returns early, so no screen starts.
				slidingmenumain.setVisibility(slidingmenumain.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				return;
			case R.id.iv_avatar_prev:
			case R.id.iv_avatar_next:
				// Steps one avatar with wrap-around: with 3 objects and the current one at index
				// 2, next gives (3+3)%3 = 0; at index 0, previous gives (-1+3)%3 = 2.
				int index = mUserObjList.indexOf(mCurObject) + (v.getId() == R.id.iv_avatar_next ? 1 : -1);
				setCurObject(mUserObjList.get((index + mUserObjList.size()) % mUserObjList.size()));
				showUserObjList();
				return;
			case R.id.rl_msg_wrapper:
				intent.setClass(mContext, MsgBoxActivity.class);
				break;
			case R.id.iv_map_viewmode:
				// Switches between satellite and normal and saves the choice, which
				// MapBaseActivity applies the next time a map is set up.
				boolean isSatellite = mBaiduMap.getMapType() != BaiduMap.MAP_TYPE_SATELLITE;
				mBaiduMap.setMapType(isSatellite ? BaiduMap.MAP_TYPE_SATELLITE : BaiduMap.MAP_TYPE_NORMAL);
				SettingsPref.getInstance().beginTransaction().setMapSatellite(isSatellite).commit();
				return;
			case R.id.iv_traffic_switch:
				// The traffic layer is toggled but not saved.
				mBaiduMap.setTrafficEnabled(!mBaiduMap.isTrafficEnabled());
				return;
			case R.id.iv_map_zoomin:
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
				return;
			case R.id.iv_map_zoomout:
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
				return;
			case R.id.rl_menu_trajectory:
				intent.setClass(mContext, TrackPlayBackActivity.class);
				// Passes the current time as the "sDate" extra.
				intent.putExtra("sDate", new Date());
				break;
			case R.id.rl_menu_safe_area:
				intent.setClass(mContext, SafeAreaActivity.class);
				break;
			case R.id.rl_menu_private_period:
				intent.setClass(mContext, MutePeriodActivity.class);
				break;
			case R.id.rl_menu_family_members:
				intent.setClass(mContext, FamilyMemberActivity.class);
				break;
			case R.id.rl_add_device:
				intent.setClass(mContext, AddDeviceActivity.class);
				break;
			case R.id.rl_menu_settings:
				intent.setClass(mContext, SettingsActivity.class);
				break;
			case R.id.rl_settings_feedback:
				intent.setClass(mContext, FeedbackActivity.class);
				break;
			case R.id.rl_menu_about:
				intent.setClass(mContext, AboutActivity.class);
				break;
			default:
				return;
		}
		// Only cases that break reach this point: the menu closes and the chosen screen opens.
		slidingmenumain.setVisibility(View.GONE);
		startActivity(intent);
	}

	/**
	 * 先收起菜单；两秒内再按一次返回键退出
	 */
	@Override
	public void onBackPressed() {
		if (slidingmenumain.getVisibility() == View.VISIBLE) {
			slidingmenumain.setVisibility(View.GONE);
		} else if (System.currentTimeMillis() - mLastBackPressedTime < 2000) {
			finish();
		} else {
			mLastBackPressedTime = System.currentTimeMillis();
			mToast.toastMsg(R.string.click_again_to_exit_tip);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending refresh callbacks and event subscriptions so none reach the destroyed
		// activity.
		mHandler.removeCallbacks(mRefreshLocation);
		EventBus.getDefault().unregister(this);
	}
}
