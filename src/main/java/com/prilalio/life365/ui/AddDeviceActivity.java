/*
 * Lets the user start adding a device, by QR scan, manual IMEI entry or a purchase web page, and
 * moves on to the main screen once the account has devices. It subscribes to the
 * "update_user_obj_list" event bus tag from initData until onDestroy. Each such event requests the
 * user's object list and, when the list is non-empty, starts MainActivity in a cleared task. The
 * isFromLogin flag comes from the launching intent or from saved state. It decides whether leaving
 * asks for confirmation first or simply finishes with a slide-down animation.
 */
package com.prilalio.life365.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.GlobalNetErrorHandler;
import com.prilalio.life365.bean.MGObject;
import com.prilalio.life365.bean.UserObjListUpdateEvent;
import com.prilalio.life365.ui.widget.SimpleDialogBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

public class AddDeviceActivity extends BaseActivity {
    /**
     * True when the activity was opened from the login flow; exit() reads it to choose between a
     * confirmation dialog and a plain finish.
     */
    private boolean isFromLogin;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_add_device);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Saved state wins over the intent so a recreated activity keeps the flag; a missing key
        // or extra counts as false, a normal entry.
        if (savedInstanceState != null)
            isFromLogin = savedInstanceState.getBoolean("isFromLogin",
                    false);
        else
            isFromLogin = getIntent().getBooleanExtra("isFromLogin", false);
        // Register that this activity subscribe the event.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written under the same key initData reads back.
        outState.putBoolean("isFromLogin", isFromLogin);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {
        super.setupActionBar(getText(R.string.title_add_device).toString(), 1,
                R.mipmap.ic_actionbar_back, -1);
    }

    @Override
    public void handleData() {

    }

    /**
     * Called for events posted with this tag while the activity is registered, that is between
     * initData and onDestroy.
     */
    @Subcriber(tag = "update_user_obj_list")
    private void reqUserObjList(final UserObjListUpdateEvent userObjListUpdateEvent) {
        {
            Log.d("reqUserObjList", "invoked!");
            // With no current user the event is ignored and no request is sent.
            if (mCurUser != null)
                ApiClient.getUserObjList(mCurUser.getUserId(), new ApiClient.OnReqStartListener() {
                    @Override
                    public void onReqStart() {
                        // The progress dialog is shown only for forced updates, so other refreshes
                        // run without visible feedback.
                        if (userObjListUpdateEvent.isForceUpdate())
                            mProgressDialog.setMessage(R.string.updating_watch_list).show();
                    }
                }, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("getUserObjList", "response=" + response.toString());
                        // Dismissed on every response, whether or not it was shown for this
                        // request.
                        mProgressDialog.dismiss();
                        try {
                            // Only an "error" value of 0 goes on; a missing key or a non-zero
                            // value leaves the user on this screen.
                            if (response.has("error")) {
                                int ret = response.getInt("error");
                                if (ret == 0) {
                                    // Parses result.objects into MGObject beans with fastjson; if
                                    // result or objects is absent a JSONException is thrown and
                                    // caught below.
                                    List<MGObject> userObjs = JSON.parseArray(response.getJSONObject("result").getJSONArray("objects").toString(), MGObject.class);
                                    //如果有设备，那么显示手表列表数据
                                    if (userObjs != null && (userObjs == null || userObjs.size() != 0)) {
                                        Intent intent = new Intent();
                                        intent.setClass(mContext, MainActivity.class);
                                        // NEW_TASK together with CLEAR_TASK removes this activity
                                        // and everything under it, so Back from MainActivity
                                        // cannot return here.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            // Parse failures are only logged; the screen stays as it is.
                            e.printStackTrace();
                        }

                    }
                }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
        }
    }

    /**
     * 退出添加设备模块
     */
    private void exit() {
        // When entered from login, the positive button finishes the activity and the negative
        // button only closes the dialog, keeping the user here.
        if (isFromLogin) {
            // 登录进入的，退出需要给出提示
            new SimpleDialogBuilder(mContext)
                    .setTitle(R.string.prompt)
                    .setMessage(R.string.alert_no_device_want_exit)
                    .setPositiveButton(R.string.logout,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                    .setNegativeButton(R.string.add_device_continue,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        } else {
            // 是其他类进入的，正常回退销毁
            finish();
            // Applied right after finish so the closing screen slides down.
            overridePendingTransition(R.anim.push_remain, R.anim.push_down);
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the system Back key through exit() so it behaves like the action bar's left
        // button.
        exit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_scan:
                startActivity(new Intent(mContext, QRCodeScanActivity.class));

                break;
            case R.id.tv_btn_manual_input:
                startActivity(new Intent(mContext, ManualInputIMEIActivity.class));

                break;
            case R.id.tv_btn_buy_device:
                // Opens WebActivity with a fixed "url" extra and the official-website string as
                // its "title" extra.
                startActivity(new Intent(mContext, WebActivity.class).putExtra("url", "http://www.vendor.example").putExtra("title", getString(R.string.offcial_website)));
                overridePendingTransition(R.anim.push_left_acc, R.anim.push_remain);
                break;
            case R.id.iv_ab_left_btn:
                this.exit();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initData so events stop reaching a destroyed activity.
        super.onDestroy();
        // UnRegister the event.
        EventBus.getDefault().unregister(this);
    }

}
