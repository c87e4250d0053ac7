/*
 * Shows the user's message box as a swipe-to-delete list backed by a local ORMLite table of Msg
 * rows. handleData first fills the list from that table, then asks the server for messages created
 * since the last successful fetch. New rows are inserted, the fetch time is saved, and the list is
 * reloaded from the table. Swipe-delete works the same way: it deletes from the table and reloads.
 * Agree and reject on a type 2 row call the server first and change the stored invite state only
 * after success. Leaving the screen posts an unread-count update event.
 */
package com.prilalio.life365.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.j256.ormlite.dao.Dao;
import com.prilalio.life365.MGApp;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.GlobalNetErrorHandler;
import com.prilalio.life365.bean.Msg;
import com.prilalio.life365.bean.MsgUnreadNumUpdateEvent;
import com.prilalio.life365.ui.widget.CommonAdapter;
import com.prilalio.life365.ui.widget.SwipeMenu;
import com.prilalio.life365.ui.widget.SwipeMenuCreator;
import com.prilalio.life365.ui.widget.SwipeMenuItem;
import com.prilalio.life365.ui.widget.SwipeMenuListView;
import com.prilalio.life365.ui.widget.ViewHolder;
import com.prilalio.life365.utils.DimenUtils;
import com.prilalio.life365.utils.SettingsPref;
import com.prilalio.life365.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class MsgBoxActivity extends BaseActivity {
	/**
	 * The adapter's backing list. It is refilled in place and never reassigned, so the adapter
	 * that received this reference in initViews always sees the current rows.
	 */
	private List<Msg> mMsgList;
	private CommonAdapter<Msg> mAdapter;
	private SwipeMenuListView mSwipeMenuListView;

	@Override
	public void setContentView() {
		setContentView(R.layout.layout_swipe_list);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mMsgList = new ArrayList<>();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_msg).toString(), 1, R.mipmap.ic_actionbar_back, -1);
		mSwipeMenuListView = (SwipeMenuListView) findViewById(R.id.swipe_menu_listView);
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			// Only one item is added, so index 0 in the click listener below always means delete.
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.parseColor("#F75549")));
				// set item width
				deleteItem.setWidth(DimenUtils.dip2px(mContext, 100));
				deleteItem.setTitle(getText(R.string.delete).toString());

				deleteItem.setTitleSize(18);

				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		// set creator
		mSwipeMenuListView.setMenuCreator(creator);
		// step 2. listener item click event
		mSwipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// delete
					delItem(mMsgList.get(position));
					break;
				}
			}
		});
		mSwipeMenuListView.setAdapter(mAdapter = new CommonAdapter<Msg>(mContext, mMsgList, R.layout.list_item_msgbox) {

			@Override
			public void convert(ViewHolder holder, Msg msg) {
				// Every row starts with the relative time and a space. Type 1 appends the status
				// text; type 2 appends name, relationship, mobile and request text. Any other type
				// shows only the time and hides the operation area.
				String msgContent = StringUtils.friendly_time(msg.getCreateTime()) + " ";
				if (msg.getMsgType() == 1) {
					holder.setVisibility(R.id.ll_msg_operation_area, View.GONE);
					if (msg.getAlarmTypeID().equals("1000")) {
						// SOS
						holder.setImageResource(R.id.iv_msg_type_icon, R.mipmap.ic_msg_sos);
					} else if (msg.getAlarmTypeID().equals("1006")) {
						// 欠压
						holder.setImageResource(R.id.iv_msg_type_icon, R.mipmap.ic_msg_lowpower);
					} else if (msg.getAlarmTypeID().equals("1040")) {
						// 进围栏
						holder.setImageResource(R.id.iv_msg_type_icon, R.mipmap.ic_msg_efence);
					} else if (msg.getAlarmTypeID().equals("1041")) {
						// 出围栏
						holder.setImageResource(R.id.iv_msg_type_icon, R.mipmap.ic_msg_efence);
					}

					holder.setText(R.id.tv_msg_title, msg.getAlarmDesc());
					msgContent += msg.getStatusDes();
				} else if (msg.getMsgType() == 2) {
					holder.setImageResource(R.id.iv_msg_type_icon, R.mipmap.ic_msg_sys);
					holder.setText(R.id.tv_msg_title, String.format(getString(R.string.msg_type_apply_to_focus_on), msg.getObjectName()));
					holder.setVisibility(R.id.ll_msg_operation_area, View.VISIBLE);

					// State "0" shows agree and reject and tags both buttons with this message.
					// State "1" shows the agreed icon and state "2" the rejected icon, and both
					// hide the buttons.
					if (msg.getInviteState().equals("0")) {
						holder.setVisibility(R.id.ll_msg_operation, View.VISIBLE);
						// The click listeners read the message back from these tags, so a button
						// acts on the row it was last bound to.
						holder.setTag(R.id.iv_agree, msg);
						holder.setTag(R.id.iv_reject, msg);
						holder.setVisibility(R.id.ll_msg_operation, View.VISIBLE);
						holder.setVisibility(R.id.iv_agree, View.VISIBLE);
						holder.setVisibility(R.id.iv_reject, View.VISIBLE);
						holder.setVisibility(R.id.iv_msg_operation_status, View.GONE);
					} else if (msg.getInviteState().equals("1")) {
						// 同意
						holder.setImageResource(R.id.iv_msg_operation_status, R.mipmap.ic_msg_agree_already);
						holder.setVisibility(R.id.iv_msg_operation_status, View.VISIBLE);
						holder.setVisibility(R.id.ll_msg_operation, View.GONE);
					} else if (msg.getInviteState().equals("2")) {
						// 拒绝
						holder.setImageResource(R.id.iv_msg_operation_status, R.mipmap.ic_msg_reject_already);
						holder.setVisibility(R.id.iv_msg_operation_status, View.VISIBLE);
						holder.setVisibility(R.id.ll_msg_operation, View.GONE);
					}

					// For object name A, relationship B and mobile 123, this gives "<time> A" +
					// the de string + "B(123)" + the request text formatted with A.
					msgContent += msg.getObjectName() + getString(R.string.de) + msg.getRelationship() + "(" + msg.getDestMobile() + ")"
							+ String.format(getString(R.string.msg_type_apply_to_focus_on), msg.getObjectName());
				} else {
					holder.setVisibility(R.id.ll_msg_operation_area, View.GONE);
				}
				holder.setText(R.id.tv_msg_content, msgContent);
				// Listeners are set on every bind, but they only act when tapped. The buttons are
				// visible only in state "0", which is also the state in which the tags are set.
				holder.setOnClickListner(R.id.iv_agree, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Msg clickedItem = (Msg) v.getTag();
						handleFocusReq(clickedItem, true);
					}
				});

				holder.setOnClickListner(R.id.iv_reject, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Msg clickedItem = (Msg) v.getTag();
						handleFocusReq(clickedItem, false);
					}
				});
			}
		});
	}

	/**
	 * The row is removed from the table and the list is rebuilt from it, not edited in memory. If
	 * the delete throws, the reload still runs and the row stays on screen.
	 */
	private void delItem(Msg msg) {
		Dao<Msg, String> msgDao = Msg.getDao(MGApp.getHelper());
		try {
			msgDao.delete(msg);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		loadMsgListFromCacheDB();
	}

	/*
	 *【消息盒的消息】被关注手机处理关注请求：handleFocusReq(RecID, IsAgree,…) 
	 */
	private void handleFocusReq(final Msg clickedItem, final boolean isAgree) {
		// A progress dialog shows while sending. When "error" is 0, the state becomes "1" for
		// agree or "2" for reject, is written back to the table and the rows are redrawn. Any
		// other response leaves the message unchanged without notice.
		ApiClient.handleFocusReq(clickedItem.getRecID(), isAgree, new ApiClient.OnReqStartListener() {
			@Override
			public void onReqStart() {
				mProgressDialog.setMessage(R.string.sending_req).show();
			}
		}, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mProgressDialog.dismiss();
				try {
					if (response.has("error")) {
						int err = response.getInt("error");
						if (err == 0) {
							// 本地处理消息的状态
							if (isAgree) {
								clickedItem.setInviteState("1");
							} else {
								clickedItem.setInviteState("2");
							}
							Dao<Msg, String> msgDao = Msg.getDao(MGApp.getHelper());
							msgDao.update(clickedItem);
							mAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				}

			}
		}, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
	}

	@Override
	public void handleData() {
		// The cache goes first so stored messages appear at once. The server call then reloads
		// from the same table once its rows are saved.
		loadMsgListFromCacheDB();
		loadMsgFromServer(); // 加载服务器最新的msg
	}

	private void loadMsgListFromCacheDB() {
		Dao<Msg, String> msgDao = Msg.getDao(MGApp.getHelper());
		List<Msg> msgList;
		try {
			// Sorted by the CreateTime column in descending order, so the newest message is at the
			// top.
			msgList = msgDao.queryBuilder().orderBy("CreateTime", false).query();
			for (Msg msg : msgList) {
				Log.d("TAG", "msg.getCreateTime()=" + msg.getCreateTime() + "," + StringUtils.friendly_time(msg.getCreateTime()));
			}
			mMsgList.clear();
			mMsgList.addAll(msgList);
			mAdapter.notifyDataSetChanged();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取消息
	 */
	private void loadMsgFromServer() {
		// Without a current user and object, no request is made and the list shows only cached
		// rows.
		if (mCurObject == null || mCurUser == null) {
			return;
		}

		// The request covers lastTimeStr to nowTimeStr. nowTimeStr is taken before the call, and
		// that same value is stored on success.
		String lastTimeStr = SettingsPref.getInstance().getLastMsgBoxReqSuccessTime(mCurUser.getUserId(), mCurObject.getObjectId());
		String nowTimeStr = StringUtils.getNow();
		int msgType = 0;
		
		ApiClient.getMsgData(mCurUser.getUserId(), mCurObject.getObjectId(), lastTimeStr, nowTimeStr, msgType, new ApiClient.OnReqStartListener() {
			@Override
			public void onReqStart() {
				mProgressDialog.setMessage(R.string.loading).show();
			}
		}, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mProgressDialog.dismiss();
				try {
					if (response.has("error")) {
						int err = response.getInt("error");
						if (err == 0) {

							List<Msg> reqSuccessMsgList = JSON.parseArray(response.getJSONArray("result").toString(), Msg.class);

							Dao<Msg, String> msgDao = Msg.getDao(MGApp.getHelper());

							for (Msg msg : reqSuccessMsgList) {
								// createIfNotExists leaves rows whose ID is already stored
								// untouched. A message returned again by an overlapping span adds
								// no duplicate and keeps any local invite state.
								msgDao.createIfNotExists(msg);
							}
							
							// Saved only after every insert succeeds. A SQLException skips it, so
							// the next fetch starts from the old time. The end of the requested
							// span is saved, so a message created during the request comes next time.
							SettingsPref.getInstance().beginTransaction().setLastMsgBoxSettingsPref(mCurUser.getUserId(), mCurObject.getObjectId(), nowTimeStr).commit();
							
							// load from db again
							loadMsgListFromCacheDB();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ab_left_btn:
			exit();
			break;
		default:
			break;
		}
	}

	/**
	 * Finishes with the slide-down animation and posts the event under the "msg_unread_num_update"
	 * tag, so subscribers can recount unread messages after viewing.
	 */
	private void exit() {
		this.finish();
		this.overridePendingTransition(R.anim.push_remain, R.anim.push_down_acc);
		EventBus.getDefault().post(new MsgUnreadNumUpdateEvent(), "msg_unread_num_update");
	}

	@Override
	public void onBackPressed() {
		// Back goes through exit, so the unread-count event is posted whether the user taps the
		// action-bar button or presses back.
		exit();
	}
}
