/*
 * Shows a monitored object's device details (IMEI, SIM number and a QR code image) and lets the
 * user change the SIM number or stop following the object. handleData starts a request whose
 * result is parsed into a WearerInfo and drawn by updateUI. updateUI also enables SIM editing only
 * when mCurObject.getIsManagement() is true. Two dialogs, built once in initViews, drive the user
 * actions: the SIM dialog calls handleUpdateSim, and the warning dialog opened from onClick leads
 * to handleObjectMemberCancelFocus. mCurObject, mCurUser, mProgressDialog and mToast come from
 * BaseActivity and are shared by every request callback.
 */
package com.prilalio.life365.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.GlobalNetErrorHandler;
import com.prilalio.life365.api.MyVolley;
import com.prilalio.life365.bean.CloseEvent;
import com.prilalio.life365.bean.UserObjListUpdateEvent;
import com.prilalio.life365.bean.WearerInfo;
import com.prilalio.life365.ui.widget.SimpleDialog;
import com.prilalio.life365.ui.widget.SimpleDialogBuilder;
import com.prilalio.life365.utils.PhoneUtils;
import com.prilalio.life365.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 设备信息页面
 */
public class DeviceInfoActivity extends BaseActivity {
    @InjectView(R.id.tv_device_imei)
    TextView tvDeviceImei;
    @InjectView(R.id.tv_device_sim)
    TextView tvDeviceSim;
    @InjectView(R.id.iv_device_ercode)
    ImageView ivDeviceErcode;
    @InjectView(R.id.iv_sim_modify_indicator)
    ImageView iv_sim_modify_indicator;
    @InjectView(R.id.rl_sim_modify)
    RelativeLayout rl_sim_modify;

    /**
     * Input view reused by mSimpleDialog; onClick refills it with the current SIM number before
     * each showing.
     */
    private EditText mEditText;
    private SimpleDialog mSimpleDialog;
    /**
     * A single warning dialog serves both confirmation steps; its text lives in mAlartTextView and
     * is swapped before each show.
     */
    private SimpleDialog mAlartDialog;
    private WearerInfo mWearerInfo;
    private TextView mAlartTextView;
    /**
     * True once the second warning has been shown for a managed object, so the next confirm
     * performs the cancel instead of warning again.
     */
    private boolean isSecondAlertShowed = false;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_device_info);
        // Must follow setContentView, because the injector looks the views up in the layout that
        // was just set.
        ButterKnife.inject(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {
        super.setupActionBar(getString(R.string.title_device_info), 1, R.mipmap.ic_actionbar_back, -1);
        //获取组件
        mEditText = (EditText) mInflater.inflate(R.layout.layout_input_tel, null);
        mEditText.setHint(R.string.hint_input_device_sim);
        mSimpleDialog = new SimpleDialogBuilder(mContext).setTitle(R.string.prompt).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a non-empty number that also passes PhoneUtils.validatePhoneNum dismisses
                // the dialog and is submitted; empty input does nothing.
                if (!StringUtils.isEmpty(mEditText.getText())) {
                    String sim = mEditText.getText().toString();
                    if (PhoneUtils.validatePhoneNum(sim, mEditText)) {
                        dialog.dismiss();
                        //请求网络修改设备SIM卡号
                        handleUpdateSim(sim);
                    }
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setContentView(mEditText).create();

        mAlartTextView = (TextView) mInflater.inflate(R.layout.layout_alert_dialog_view, null);
        mAlartDialog = new SimpleDialogBuilder(mContext).setTitle(R.string.warning).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //判断是管理下的否是管理员,如果是，要二次提示
                if (mCurObject.getIsManagement()) {
                    // isSecondAlertShowed is reset by the cancel button and each time the
                    // cancel-focus row is tapped, so every attempt asks twice.
                    if (!isSecondAlertShowed) {
                        // First confirm for a managed object: swap in the stronger
                        // cancel_focus_alert1 text, then show the same dialog again 500 ms after
                        // it was dismissed. The flag is set only when that second showing actually
                        // runs.
                        mAlartTextView.setText(String.format(getString(R.string.cancel_focus_alert1), mCurObject.getNickName()));
                        new Handler().postDelayed(new Runnable(){
                            public void run() {
                                mAlartDialog.show();
                                isSecondAlertShowed = true;
                            }
                        }, 500);
                    } else {
                        // Second confirm for a managed object, reached after the user has accepted
                        // both warnings.
                        handleObjectMemberCancelFocus();
                    }
                } else {
                    handleObjectMemberCancelFocus();
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling at either step restarts the two-step sequence.
                isSecondAlertShowed = false;
                dialog.dismiss();
            }
        }).setContentView(mAlartTextView).create();
    }

    /**
     * 更新对象的SIM卡号
     * @param sim
     */
    private void handleUpdateSim(final String sim) {
        // Starting the request shows a progress dialog, and network failures go to
        // GlobalNetErrorHandler, which receives that same dialog.
        ApiClient.UpdateObjectSIM(mCurObject.getObjectId(), sim, new ApiClient.OnReqStartListener() {
            @Override
            public void onReqStart() {
                mProgressDialog.setMessage(R.string.submit_waiting).show();
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgressDialog.dismiss();
                try {
                    // Only error == 0 counts as success, and the label then shows the submitted
                    // number rather than data reloaded from the server. Any other code, or a reply
                    // with no error key, ends with just the progress dialog dismissed.
                    if (response.has("error") && response.getInt("error")==0) {
                        mToast.toastMsg(R.string.modify_success);
                        tvDeviceSim.setText(sim);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
    }

    @Override
    public void handleData() {
        // Each call issues a fresh request; nothing on the page is filled in until its response
        // arrives.
        getWearerInfo();
    }

    //获取设备信息
    private void getWearerInfo() {
        ApiClient.getWearerInfo(mCurUser.getUserId(), mCurObject.getObjectId(), new ApiClient.OnReqStartListener() {
            @Override
            public void onReqStart() {
                mProgressDialog.setMessage(R.string.loading).show();
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("response", response.toString());
                mProgressDialog.dismiss();
                try {
                    if (response.has("error") && response.getInt("error") == 0) {
                        // The result object is turned back into a string and parsed by fastjson
                        // into WearerInfo. A missing result key throws JSONException, which is
                        // only printed, leaving the fields blank.
                        mWearerInfo = JSON.parseObject(response.getJSONObject("result").toString(), WearerInfo.class);
                        updateUI(mWearerInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
    }

    private void updateUI(WearerInfo wearerInfo) {
        if (wearerInfo != null) {
            //加载二维码图片
            MyVolley.getImageLoader().get(wearerInfo.getQrCode(), ImageLoader.getImageListener(ivDeviceErcode, R.mipmap.ic_launcher, R.mipmap.ic_launcher));
            tvDeviceImei.setText(wearerInfo.getIMEI());
            tvDeviceSim.setText(wearerInfo.getSIM());
            //判断是否能修改sim卡号
            if (mCurObject.getIsManagement()) {
                rl_sim_modify.setClickable(true);
                iv_sim_modify_indicator.setVisibility(View.VISIBLE);
            } else {
                rl_sim_modify.setClickable(false);
                iv_sim_modify_indicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 取消对设备的关注
     */
    private void handleObjectMemberCancelFocus() {
        // Managers and ordinary members use different endpoints, but both success paths behave the
        // same.
        if (mCurObject.getIsManagement()) {
            //管理员取消对设备的关注
            ApiClient.ObjectManagement(mCurUser.getUserId(), mCurObject.getObjectId(), new ApiClient
                    .OnReqStartListener() {
                @Override
                public void onReqStart() {
                    mProgressDialog.setMessage(R.string.handling).show();
                }
            }, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    mProgressDialog.dismiss();
                    try {
                        if (response.has("error") && response.getInt("error") == 0) {
                            mToast.toastMsg(R.string.cancel_focus_success);
                            // finish() only schedules the activity's end, so the two events posted
                            // next are still delivered to their tagged subscribers.
                            finish();
                            //发送更新对象列表事件
                            EventBus.getDefault().post(new UserObjListUpdateEvent(), "update_user_obj_list");
                            //发送消息，结束穿戴者信息Activity
                            EventBus.getDefault().post(new CloseEvent(), "close_weaer_info_activity");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
        } else {
            //付件成员取消对设备的关注
            ApiClient.ObjectMemberCancelFocus(mCurUser.getUserId(), mCurObject.getObjectId(), new ApiClient
                    .OnReqStartListener() {
                @Override
                public void onReqStart() {
                    mProgressDialog.setMessage(R.string.handling).show();
                }
            }, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    mProgressDialog.dismiss();
                    try {
                        if (response.has("error") && response.getInt("error") == 0) {
                            mToast.toastMsg(R.string.cancel_focus_success);
                            // Same success handling as the manager branch: a toast, finish, then
                            // the two tagged events.
                            finish();
                            //发送更新对象列表事件
                            EventBus.getDefault().post(new UserObjListUpdateEvent(), "update_user_obj_list");
                            //发送消息，结束穿戴者信息Activity
                            EventBus.getDefault().post(new CloseEvent(), "close_weaer_info_activity");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sim_modify:
                // Prefills the dialog with the displayed SIM number so the user edits it rather
                // than retyping it.
                mEditText.setText(tvDeviceSim.getText());
                //调整光标
                mEditText.setSelection(mEditText.getText().toString().length());
                mSimpleDialog.show();
                break;
            case R.id.btn_cancel_focus:
                // The first warning's wording depends on whether the object is managed, and the
                // nickname is substituted into that string.
                if (mCurObject.getIsManagement()) {
                    mAlartTextView.setText(String.format(getString(R.string.cancel_focus_alert), mCurObject.getNickName()));
                } else {
                    mAlartTextView.setText(String.format(getString(R.string.cancel_focus_alert2), mCurObject.getNickName()));
                }
                isSecondAlertShowed = false;
                mAlartDialog.show();
                break;
            // The action bar's left back button also ends the page.
            case R.id.iv_ab_left_btn:
                finish();
                break;
        }
    }



}
