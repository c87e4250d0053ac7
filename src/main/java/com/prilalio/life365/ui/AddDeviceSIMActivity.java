/*
 * Collects the SIM number of a watch and runs a two-step authorisation through the server. After
 * the user confirms the number in a dialog, handleSIM validates it, makes a four-digit code and
 * sends it with an Auth command for mObjectID. On a zero "error" reply it opens CodeVerifyActivity
 * with request code 888, passing the code, SIM number and object id. When that activity returns
 * RESULT_OK, resetDevice sends an AuthOK command with an empty payload and no progress dialog.
 * mObjectID comes from the intent or from saved state.
 */
package com.prilalio.life365.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.GlobalNetErrorHandler;
import com.prilalio.life365.bean.DeviceCMD;
import com.prilalio.life365.utils.PhoneUtils;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceSIMActivity extends BaseActivity {

    /**
     * Device id used by both commands; it is 0 when the launching intent lacks the "ObjectID"
     * extra.
     */
    private int mObjectID;
    private EditText et_tel_num;
    /** 手表绑定号码 */
    private String mTelNum;
    // 第一个界面设置绑定验证码
    private String mVerifyCode;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_add_device_sim);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Saved state is preferred so the id survives recreation.
            mObjectID = savedInstanceState.getInt("ObjectID");
        } else {
            mObjectID = getIntent().getIntExtra("ObjectID", 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("ObjectID", mObjectID);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {
        super.setupActionBar(getText(R.string.title_set_sim).toString(), 1,
                R.mipmap.ic_actionbar_back, -1);
        et_tel_num = (EditText) findViewById(R.id.et_sim);
    }

    @Override
    public void handleData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_next_step:
                // Read here only for the dialog text; handleSIM reads the field again when the
                // user confirms.
                String SIM = et_tel_num.getText().toString();
                new AlertDialog.Builder(mContext).setTitle("提示").setMessage("您输入的手表SIM卡号为" + SIM + ",请确保卡号输入正确,否则会影响手表正常使用").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        handleSIM();
                    }
                }).setNegativeButton("取消", null).show();
                break;
            case R.id.iv_ab_left_btn:
                this.finish();
                break;
            default:
                break;
        }
    }

    private void handleSIM() {
        mTelNum = et_tel_num.getText().toString();
        // When validation fails nothing is sent.
        if (PhoneUtils.validatePhoneNum(mTelNum, et_tel_num)) {
            // 生成4位随机数作为绑定验证码，通过服务器发给手表
            mVerifyCode = (1000 + new SecureRandom().nextInt(9000)) + "";
            ApiClient.sendNetCMD(mCurUser.getUserId(), mObjectID, DeviceCMD.Auth,
                    mVerifyCode, new ApiClient.OnReqStartListener() {
                        @Override
                        public void onReqStart() {
                            mProgressDialog
                                    .setMessage(R.string.send_cmd_waitting)
                                    .show();
                        }
                    }, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Dismissed on any response, before the result is checked.
                            mProgressDialog.dismiss();
                            try {
                                if (response.has("error")) {
                                    int ret = response.getInt("error");
                                    if (ret == 0) {
                                        // Copying the current intent keeps its extras, such as
                                        // ObjectID, before setClass points it at
                                        // CodeVerifyActivity and new extras are added.
                                        Intent intent = new Intent(
                                                getIntent());
                                        intent.setClass(
                                                mContext,
                                                CodeVerifyActivity.class);
                                        intent.putExtra("verifyCode",
                                                mVerifyCode);
                                        intent.putExtra("sim", mTelNum);
                                        intent.putExtra("objectId", mObjectID);
                                        // 888 is the request code onActivityResult checks.
                                        startActivityForResult(intent, 888);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, GlobalNetErrorHandler.getInstance(mContext,
                            mCurUser, mProgressDialog));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request 888 triggers the AuthOK command; a cancelled or other result
        // does nothing.
        if (RESULT_OK == resultCode && requestCode == 888) {
            resetDevice();
        }
    }

    private void resetDevice() {
        // 此处发送恢复出厂指令AuthOK
        ApiClient.sendNetCMD(mCurUser.getUserId(), mObjectID, DeviceCMD.AuthOK,
                        "", null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    if (response.has("error")) {
                                        response.getInt("error");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, GlobalNetErrorHandler.getInstance(mContext,
                                mCurUser, mProgressDialog));
    }

}
