/*
 * Shows the mute periods of the current object as a card list loaded from its wearer info.
 * handleData starts getWearerInfo, and a successful reply refills the list in place through
 * updateUI. For a managing user, a swipe menu deletes an item and a tap posts the tapped MuteTime
 * on the default EventBus. A delete goes through ApiClient with this fragment registered as the
 * listener, and a successful reply reloads the whole list.
 */
package com.prilalio.life365.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.GlobalNetErrorHandler;
import com.prilalio.life365.bean.MGObject;
import com.prilalio.life365.bean.MuteTime;
import com.prilalio.life365.bean.User;
import com.prilalio.life365.bean.WearerInfo;
import com.prilalio.life365.ui.widget.CommonAdapter;
import com.prilalio.life365.ui.widget.MyToast;
import com.prilalio.life365.ui.widget.SwipeMenu;
import com.prilalio.life365.ui.widget.SwipeMenuCreator;
import com.prilalio.life365.ui.widget.SwipeMenuItem;
import com.prilalio.life365.ui.widget.SwipeMenuListView;
import com.prilalio.life365.ui.widget.ViewHolder;
import com.prilalio.life365.utils.DateUtils;
import com.prilalio.life365.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 静音时段的Fragment界面
 */
public class MutePeriodListFragment extends BaseFragment implements ApiClient.OnReqStartListener, Response.Listener<JSONObject>, Response.ErrorListener {
    private SwipeMenuListView mListView;
    private CommonAdapter<MuteTime> mAdapter;
    private View mRootView;
    /**
     * The same instance is handed to the adapter, so updates must change its contents rather than
     * replace the reference.
     */
    private List<MuteTime> mMuteTimeList;
    private LayoutInflater mInflater;
    /**
     * Null until the first successful load, and delItem reads the object ID from it.
     */
    private WearerInfo mWearerInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mRootView = inflater.inflate(R.layout.layout_swipe_list, container, false);
        return mRootView;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle data = getArguments();
        if (data != null) {
            setCurUser((User) data.getSerializable("curUser"));
            setCurObject((MGObject) data.getSerializable("curObj"));
        }
        // Created empty here so that getListSize and the adapter work before any data arrives.
        mMuteTimeList = new ArrayList<>();
    }


    public int getListSize() {
        return mMuteTimeList.size();
    }

    @Override
    protected void initViews() {
        // Managing users get an add icon in the action bar, and other users get only the back
        // icon.
        if (mCurObject.getIsManagement()) {
            setupActionBar(getText(R.string.title_set_sim_mute_period).toString(), 2, R.mipmap.ic_actionbar_back, R.mipmap.ic_actionbar_add, -1, -1);
        } else {
            super.setupActionBar(getText(R.string.title_set_sim_mute_period).toString(), 1, R.mipmap.ic_actionbar_back, -1);
        }
        mListView = (SwipeMenuListView) mRootView.findViewById(R.id.swipe_menu_listView);
        mListView.setAdapter(mAdapter = new CommonAdapter<MuteTime>(mContext, mMuteTimeList, R.layout.list_item_mute_period) {
            @Override
            public void convert(ViewHolder holder, MuteTime item) {
                // Card backgrounds depend on position. With three items they are top, middle and
                // bottom; a single item gets only the bottom background.
                if (1 == mMuteTimeList.size()) {
                    holder.setBackground(R.id.rl_item_container, R.drawable.selector_item_card_bottom_bg);
                } else if (mMuteTimeList.indexOf(item) == mMuteTimeList.size() - 1) {
                    //最下方item的背景以及按下的背景
                    holder.setBackground(R.id.rl_item_container, R.drawable.selector_item_card_bottom_bg);
                } else if (mMuteTimeList.indexOf(item) == 0) {
                    //最上方item的背景和按下的背景
                    holder.setBackground(R.id.rl_item_container, R.drawable.selector_item_card_top_bg);
                } else {
                    holder.setBackground(R.id.rl_item_container, R.drawable.selector_item_card_middle_bg);
                }
                // Padding is set again after the background, for each row.
                holder.setPadding(R.id.rl_item_container,
                        DimenUtils.dip2px(mContext, 20),
                        DimenUtils.dip2px(mContext, 10),
                        0,
                        DimenUtils.dip2px(mContext, 10));
                holder.setText(R.id.tv_mute_time, DateUtils.str2Time(item.getStartTime()) + "" + " -- " + DateUtils.str2Time(item.getEndTime()));
                holder.setText(R.id.tv_repeat_week, DateUtils.str2Week(item.getPeriod()));
            }
        });

        // step 1. create a MenuCreator
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

            // The menu has one item, so the menu index 0 in onMenuItemClick is delete.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        mContext);
                // set item background
                openItem.setBackground(new ColorDrawable(Color.parseColor("#F75549")));
                // set item width
                openItem.setWidth(DimenUtils.dip2px(mContext, 100));
                // set item title
                openItem.setTitle(getText(R.string.delete).toString());
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };

        // The swipe menu and the item click are attached only for managing users, so for others
        // the list is read-only.
        if (mCurObject.getIsManagement()) {
            mListView.setMenuCreator(swipeMenuCreator);

            // step 2. listener item click event
            mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    switch (index) {
                        case 0:
                            delItem(position);
                            break;
                    }
                }
            });


            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                    // pos is used directly as the index into mMuteTimeList.
                    EventBus.getDefault().post(mMuteTimeList.get(pos));
                }
            });
        }
    }

    @Override
    protected void handleData() {
        getWearerInfo();
    }

    private void getWearerInfo() {
        // The progress dialog is shown only if it is not already visible, so a reload after a
        // delete reuses the open dialog.
        ApiClient.getWearerInfo(mCurUser.getUserId(),
                mCurObject.getObjectId(),
                new ApiClient.OnReqStartListener() {

                    @Override
                    public void onReqStart() {
                        mProgressDialog.setMessage(getText(R.string.loading).toString());
                        if (!mProgressDialog.isShowing()){
                            mProgressDialog.show();
                        }
                    }
                },
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response", response.toString());
                        mProgressDialog.dismiss();
                        try {
                            // Only error 0 updates the list. The "result" object is parsed with
                            // fastjson into WearerInfo, and any other reply leaves the list as it
                            // was.
                            if (response.has("error") && response.getInt("error") == 0) {
                                mWearerInfo = JSON.parseObject(response.getJSONObject("result")
                                        .toString(), WearerInfo.class);
                                updateUI(mWearerInfo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
    }

    private void updateUI(WearerInfo wearerInfo) {
        List<MuteTime> muteTimeList = wearerInfo.getMuteTime();
        // Clear, addAll, then notify keeps the adapter's list and the fragment's list the same
        // object.
        mMuteTimeList.clear();
        mMuteTimeList.addAll(muteTimeList);
        mAdapter.notifyDataSetChanged();

    }

    private void delItem(int position) {
        // delMuteTimeItem takes no callbacks, so this fragment's listeners must be registered
        // first. The error listener passed is GlobalNetErrorHandler.
        ApiClient.setListeners(this, this,GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
        //删除该条静音时段数据
        ApiClient.delMuteTimeItem(mWearerInfo.getObjectID(), mMuteTimeList.get(position).getMuteID());
    }

    @Override
    public void onReqStart() {
        mProgressDialog.setMessage(getText(R.string.del_waiting).toString());
        if (!mProgressDialog.isShowing()){
            mProgressDialog.show();
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        try {
            // After a successful delete the list is fetched again rather than changed locally, so
            // it matches the server.
            if (response.has("error") && response.getInt("error") == 0) {
                getWearerInfo();
            } else {
                MyToast.getInstance(mContext).toastMsg(response.has("reason") ? response.getString("reason") : getText(R.string.bad_network));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        Log.d("VolleyError", error.getLocalizedMessage() + ", " + error.getMessage());
    }

    @Override
    public void onClick(View v) {

    }
}
