/*
 * Shows a wearer's name, birthday, gender, height and weight, and lets a managing user edit each
 * of them, sending every change to the server through ApiClient. Name, height and weight are
 * edited in one shared text dialog; birthday and gender are chosen from bottom popups that slide
 * in and out. The shared field mFuncFlag records which action is pending: onClick(View) sets it,
 * and it is read either by the dialog's button handler or, after a popup's slide-out animation
 * ends, by mHandler. A label changes only once the server replies with error 0.
 */
package com.prilalio.life365.ui;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.GlobalNetErrorHandler;
import com.prilalio.life365.bean.WearerInfo;
import com.prilalio.life365.ui.widget.DatePicker;
import com.prilalio.life365.ui.widget.SimpleDialog;
import com.prilalio.life365.ui.widget.SimpleDialogBuilder;
import com.prilalio.life365.utils.DateUtils;
import com.prilalio.life365.utils.NumUtils;
import com.prilalio.life365.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人员基本信息界面
 */
public class WearerBasicInfoActivity extends BaseActivity implements DialogInterface.OnClickListener,
        View.OnTouchListener {
    /**
     * Holds the editable rows; handleData walks its children to lock them for wearers the user
     * does not manage.
     */
    private LinearLayout ll_wearer_basic_info_wrapper;
    private TextView tv_wearer_nick_name, tv_wearer_birthday, tv_wearer_gender, tv_wearer_height, tv_wearer_weight;

    /**
     * The one input field inside mSimpleDialog, shared by the name, height and weight edits, so
     * each opening resets its text, hint and key listener.
     */
    private EditText mEditText;
    /**
     * Loaded in initData and never changed afterwards; the update callbacks change only the
     * labels.
     */
    private WearerInfo mWearerInfo;
    private SimpleDialog mSimpleDialog;

    private String mBirthday;
    private String mHumanName;
    private double mHeight, mWeight;
    private boolean mSex;

    /**
     * Full-screen popups whose inner "main" views carry the slide animations, so the backdrop can
     * pick up touches outside the panel.
     */
    private PopupWindow datePicerPopupWindow, genderPicerPopupWindow;

    private View mRootView, datePickerView, datePickerMainView, genderPickerView, genderPickerMainView;
    private DatePicker datePicker;
    private TextView tv_gender_male, tv_gender_female, tv_gender_select_cancel,
            tv_btn_date_confirm;
    /**
     * The slide-out animation is shared by both popups; its end listener, not the click, is what
     * closes them and applies the choice.
     */
    private Animation footerApperAnim, footerDisapperAnim;

    /**
     * Pending action code. 4, 10 and 11 choose the dialog field; 5 and 6 mark an open picker; 888,
     * 7, 8 and 9 are picker results; -1 comes from touching the backdrop.
     */
    private int mFuncFlag;
    /**
     * Last values reported by the DatePicker. They stay 0 until its listener fires, and they keep
     * their values between openings of the popup.
     */
    private int mSelectedYear;
    private int mSelectedMonth;
    private int mSelectedDay;

    @Override
    public void setContentView() {
        mRootView = mInflater.inflate(R.layout.activity_wearer_basic_info, null);
        setContentView(mRootView);
    }

    /**
     * Reads the saved bundle first, so a recreated activity keeps the object it was given. On a
     * first start it falls back to the intent extra, which uses the same key as
     * onSaveInstanceState.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mWearerInfo = (WearerInfo) savedInstanceState.getSerializable("wearerInfo");
        }
        else {
            mWearerInfo = (WearerInfo) getIntent().getSerializableExtra("wearerInfo");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 存储使用者信息
        outState.putSerializable("wearerInfo", mWearerInfo);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds all views once. The dialog and both popups are created here and reused on every later
     * click.
     */
    @Override
    public void initViews() {
        // Uses the current object's nickname as the action bar title.
        super.setupActionBar(mCurObject.getNickName(), 1, R.mipmap.ic_actionbar_back, -1);
        ll_wearer_basic_info_wrapper = (LinearLayout) findViewById(R.id.ll_wearer_basic_info_wrapper);
        tv_wearer_nick_name = (TextView) findViewById(R.id.tv_wearer_nick_name);
        tv_wearer_birthday = (TextView) findViewById(R.id.tv_wearer_birthday);
        tv_wearer_gender = (TextView) findViewById(R.id.tv_wearer_gender);
        tv_wearer_height = (TextView) findViewById(R.id.tv_wearer_height);
        tv_wearer_weight = (TextView) findViewById(R.id.tv_wearer_weight);

        mEditText = (EditText) mInflater.inflate(R.layout.layout_input_tel, null);

        // This hint is replaced each time the dialog opens, by "" for the name or by a unit string
        // for height and weight.
        mEditText.setHint(R.string.hint_input_device_sim);

        // The positive button calls this activity's onClick(DialogInterface, int), which acts on
        // mFuncFlag. The negative button only dismisses the dialog.
        mSimpleDialog = new SimpleDialogBuilder(mContext).setTitle(R.string.prompt).setPositiveButton(R.string.confirm,
                this).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setContentView(mEditText).create();

        footerApperAnim = AnimationUtils.loadAnimation(mContext, R.anim.bottom_slide_in);
        footerDisapperAnim = AnimationUtils.loadAnimation(mContext, R.anim.bottom_slide_out);
        // Both pickers close through this listener. The 7777 message lets mHandler dismiss the
        // popup only after the panel has finished sliding out.
        footerDisapperAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mHandler.sendEmptyMessage(7777);
            }
        });

        genderPickerView = mInflater.inflate(R.layout.layout_popup_gender_picker, null);
        genderPickerView.setOnTouchListener(this);
        genderPickerMainView = genderPickerView.findViewById(R.id.ll_gender_picker_wrapper);

        tv_gender_male = ((TextView) genderPickerView.findViewById(R.id.tv_gender_male));
        tv_gender_female = ((TextView) genderPickerView.findViewById(R.id.tv_gender_female));
        tv_gender_select_cancel = ((TextView) genderPickerView.findViewById(R.id.tv_gender_select_cancel));
        tv_gender_male.setOnClickListener(this);
        tv_gender_female.setOnClickListener(this);
        tv_gender_select_cancel.setOnClickListener(this);
        // Focusable and outside-touchable with a non-null background, so the popup receives
        // touches and key events across its full-screen area.
        genderPicerPopupWindow = new PopupWindow(genderPickerView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        genderPicerPopupWindow.setFocusable(true);
        genderPicerPopupWindow.setOutsideTouchable(true);
        genderPicerPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        datePickerView = mInflater.inflate(R.layout.layout_popup_date_picker, null);
        datePickerView.setOnTouchListener(this);
        datePickerMainView = datePickerView.findViewById(R.id.ll_date_picker_wrapper);

        datePicker = (DatePicker) datePickerView.findViewById(R.id.datepicker);
        tv_btn_date_confirm = (TextView) datePickerView.findViewById(R.id.tv_btn_date_confirm);
        // Stores every change from the picker. The confirm button sends whatever was last stored
        // here.
        datePicker.setOnChangeListener(new DatePicker.OnChangeListener() {

            @Override
            public void onChange(int year, int monthOfYear, int dayOfMonth) {
                mSelectedYear = year;
                mSelectedMonth = monthOfYear;
                mSelectedDay = dayOfMonth;
            }
        });

        tv_btn_date_confirm.setOnClickListener(this);
        datePicerPopupWindow = new PopupWindow(datePickerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        datePicerPopupWindow.setFocusable(true);
        datePicerPopupWindow.setOutsideTouchable(true);
        datePicerPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * When the wearer is not under the user's management, every RelativeLayout row is made
     * unclickable and its child at index 2 is hidden. Other kinds of children are left alone.
     */
    @Override
    public void handleData() {
        if (mWearerInfo != null) {
            if (!mWearerInfo.getIsManagement()) {
                for (int i = 0; i < ll_wearer_basic_info_wrapper.getChildCount(); i++) {
                    View v = ll_wearer_basic_info_wrapper.getChildAt(i);
                    if (v instanceof RelativeLayout) {
                        v.setClickable(false);
                        ((RelativeLayout) v).getChildAt(2).setVisibility(View.GONE);
                    }
                }
            }
        }

        // The stored birthday is parsed as "yyyy/MM/dd HH:mm:ss" and shown as "yyyy-MM-dd", the
        // same format mHandler builds for updates. The gender label is male when getHumanSex() is
        // true.
        if (mWearerInfo != null) {
            tv_wearer_nick_name.setText(mWearerInfo.getHumanName());
            tv_wearer_birthday.setText(DateUtils.dateFormatConverter(mWearerInfo.getBirthday(),
                    "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd"));
            tv_wearer_gender.setText(mWearerInfo.getHumanSex() ? getText(R.string.gender_male) :
                    getText(R.string.gender_female));
            tv_wearer_height.setText(mWearerInfo.getHeight().toString());
            tv_wearer_weight.setText(mWearerInfo.getWeight().toString());
        }
    }

    /**
     * Routes row clicks, action bar clicks and picker clicks. Dialog rows fill mEditText from the
     * current label. Picker buttons only set mFuncFlag and start the slide-out, so the flag must
     * be set before the animation begins.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_wearer_nick_name:
            mFuncFlag = 4;
            if (mSimpleDialog != null) {
                mSimpleDialog.setTitle(R.string.prompt_wearer_nick_name);
                if (!StringUtils.isEmpty(tv_wearer_nick_name.getText())) {
                    mEditText.setText(tv_wearer_nick_name.getText());
                    mEditText.setSelection(mEditText.getText().length());
                }
                else {
                    mEditText.setText("");
                }
                // Clears any unit hint left over from an earlier height or weight edit.
                mEditText.setHint("");
                mEditText.setKeyListener(DigitsKeyListener.getInstance("\\S"));
                // Placed after setKeyListener, because setKeyListener also changes the field's
                // input type; this line sets it back to plain text.
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                mSimpleDialog.show();
                mEditText.requestFocus();
            }
            break;
        case R.id.rl_wearer_birthday:
            mFuncFlag = 5;
            datePicerPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
            datePickerMainView.startAnimation(footerApperAnim);
            break;
        case R.id.rl_wearer_gender:
            mFuncFlag = 6;
            genderPicerPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
            genderPickerMainView.startAnimation(footerApperAnim);
            break;
        case R.id.rl_wearer_height:
            mFuncFlag = 10;
            if (mSimpleDialog != null) {
                mSimpleDialog.setTitle(R.string.wearer_height);
                if (!StringUtils.isEmpty(tv_wearer_height.getText())) {
                    // Strips the unit suffix that the update callback appends, so the field holds
                    // only the number. For example, "170.0" plus the unit becomes "170.0".
                    mEditText.setText(tv_wearer_height.getText().toString().replace(getString(R.string.wearer_height_unit_1), ""));
                    mEditText.setSelection(mEditText.getText().length());
                }
                else {
                    mEditText.setText("");
                }
                mEditText.setHint(mContext.getText(R.string.wearer_height_unit));
                // Allows only digits and '.', and replaces the listener left by the name branch.
                mEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
                mSimpleDialog.show();
                mEditText.requestFocus();
            }
            break;
        case R.id.rl_wearer_weight:
            mFuncFlag = 11;
            // Unlike the name and height branches, this one does not check mSimpleDialog for null
            // first.
            mSimpleDialog.setTitle(R.string.wearer_weight);
            if (!StringUtils.isEmpty(tv_wearer_weight.getText())) {
                mEditText.setText(tv_wearer_weight.getText().toString().replace(getString(R.string.wearer_weight_unit_1), ""));
                mEditText.setSelection(mEditText.getText().length());
            }
            else {
                mEditText.setText("");
            }
            mEditText.setHint(mContext.getText(R.string.wearer_weight_unit));
            mEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
            mSimpleDialog.show();
            mEditText.requestFocus();
            break;
        case R.id.iv_ab_left_btn:
            finish();
            break;
        case R.id.tv_btn_date_confirm:
            // 888 marks a confirmed date; mHandler turns the stored year, month and day into a
            // request once the panel is hidden.
            mFuncFlag = 888;
            datePickerMainView.startAnimation(footerDisapperAnim);
            break;
        case R.id.tv_gender_male:
            mFuncFlag = 7;
            genderPickerMainView.startAnimation(footerDisapperAnim);
            break;
        case R.id.tv_gender_female:
            mFuncFlag = 8;
            genderPickerMainView.startAnimation(footerDisapperAnim);
            break;
        case R.id.tv_gender_select_cancel:
            // 9 matches no case in mHandler, so cancelling closes the popup without a request.
            mFuncFlag = 9;
            genderPickerMainView.startAnimation(footerDisapperAnim);
            break;
        }
    }

    /**
     * Positive button handler for the shared dialog. It chooses the update from mFuncFlag and
     * dismisses the dialog for any button.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mSimpleDialog != null) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                switch (mFuncFlag) {
                case 4:
                    String txt = mEditText.getText().toString();
                    // An empty name sends nothing. The dialog still closes.
                    if (!StringUtils.isEmpty(txt)) {
                        mHumanName = txt;
                        handleModifyNickName(mHumanName);
                    }
                    break;
                case 10:
                    // Height and weight are parsed without an empty check; the result depends on
                    // how NumUtils.stringToDouble handles that input.
                    mHeight = NumUtils.stringToDouble(mEditText.getText().toString(), 1);
                    handleModifyHeight(mHeight);
                    break;
                case 11:
                    mWeight = NumUtils.stringToDouble(mEditText.getText().toString(), 1);
                    handleModifyWeight(mWeight);
                    break;
                default:
                    break;
                }

            }
            dialog.dismiss();

        }
    }

    /**
     * Each handleModify method follows the same pattern. It sends one update keyed by the current
     * object id, closes mProgressDialog when the reply arrives, and updates the label only when
     * "error" is present and equals 0. Network failures go to GlobalNetErrorHandler, which is
     * given the same progress dialog.
     */
    private void handleModifyNickName(final String nickName) {
        ApiClient.UpdateObjectHumanName(mCurObject.getObjectId(), nickName, new ApiClient.OnReqStartListener() {

            @Override
            public void onReqStart() {
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgressDialog.dismiss();
                try {
                    if (response.has("error") &&
                            response.getInt("error") == 0) {
                        // The submitted value is shown as typed. A non-zero error leaves the old
                        // label in place.
                        tv_wearer_nick_name.setText(nickName);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
    }

    private void handleModifyHeight(final double height) {
        ApiClient.UpdateObjectHumanHeight(mCurObject.getObjectId(), height, new ApiClient.OnReqStartListener() {

            @Override
            public void onReqStart() {
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgressDialog.dismiss();
                try {
                    if (response.has("error") &&
                            response.getInt("error") == 0) {
                        // The double is joined directly to the unit string, so an input of 170 is
                        // shown as "170.0" followed by the unit. The edit branch later removes
                        // that unit again.
                        tv_wearer_height.setText(height + getText(R.string.wearer_height_unit_1).toString());
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
    }

    private void handleModifyWeight(final double weight) {
        ApiClient.UpdateObjectHumanWeight(mCurObject.getObjectId(), weight, new ApiClient.OnReqStartListener() {

            @Override
            public void onReqStart() {
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgressDialog.dismiss();
                try {
                    if (response.has("error") &&
                            response.getInt("error") == 0) {
                        tv_wearer_weight.setText(weight + getText(R.string.wearer_weight_unit_1).toString());
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
    }

    private void handleModifyBirthday(final String birthday) {
        ApiClient.UpdateObjectHumanBirthday(mCurObject.getObjectId(), birthday, new ApiClient.OnReqStartListener() {

            @Override
            public void onReqStart() {
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgressDialog.dismiss();
                try {
                    if (response.has("error") &&
                            response.getInt("error") == 0) {
                        // The birthday is shown in the "yyyy-MM-dd" form built in mHandler.
                        tv_wearer_birthday.setText(birthday);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
    }

    private void handleModifySex(final boolean sex) {
        ApiClient.UpdateObjectumanSex(mCurObject.getObjectId(), sex, new ApiClient.OnReqStartListener() {

            @Override
            public void onReqStart() {
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgressDialog.dismiss();
                try {
                    if (response.has("error") &&
                            response.getInt("error") == 0) {
                        // true maps to the male label, matching handleData and case 7 in mHandler.
                        tv_wearer_gender.setText(sex ? getString(R.string.gender_male) :
                                getString(R.string.gender_female));
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
    }

    /**
     * Listens on both popup root views. A touch there sets mFuncFlag to -1, so the slide-out it
     * starts ends without any update. It returns false so the touch is not consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id != R.id.tv_gender_male || id != R.id.tv_gender_female || id != R.id.datepicker) {
            mFuncFlag = -1;
            // Only a popup that is showing gets the slide-out, so touching one popup leaves the
            // other untouched.
            if (genderPickerMainView != null) {
                if (genderPicerPopupWindow.isShowing()) {
                    genderPickerMainView.startAnimation(footerDisapperAnim);
                }
            }
            if (datePickerMainView != null) {
                if (datePicerPopupWindow.isShowing()) {
                    datePickerMainView.startAnimation(footerDisapperAnim);
                }
            }
        }
        return false;
    }

    // Runs once a picker's slide-out animation ends: closes the popups and applies the chosen value
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 7777 is the only code sent, by the slide-out listener. Both popups are
            // dismissed before mFuncFlag is read, so the popups close whatever the flag holds.
            switch (msg.what) {
            case 7777:
                if (genderPicerPopupWindow != null) {
                    if (genderPicerPopupWindow.isShowing()) {
                        genderPicerPopupWindow.dismiss();
                    }
                }
                if (datePicerPopupWindow != null) {
                    if (datePicerPopupWindow.isShowing()) {
                        datePicerPopupWindow.dismiss();
                    }
                }
                switch (mFuncFlag) {
                case 888:
                    // A zero means the picker never reported a value, so confirming without
                    // changing the date sends nothing.
                    if (mSelectedYear == 0 || mSelectedMonth == 0 || mSelectedDay == 0) {
                        break;
                    }
                    // Pads the month and day to two digits. For example, year 1990, month 3 and
                    // day 7 become "1990-03-07", and 1990, 11 and 7 become "1990-11-07".
                    if (mSelectedMonth < 10 && mSelectedDay < 10) {
                        mBirthday = mSelectedYear + "-0" + mSelectedMonth + "-0" + mSelectedDay;
                    }
                    else if (mSelectedMonth >= 10 && mSelectedDay < 10) {
                        mBirthday = mSelectedYear + "-" + mSelectedMonth + "-0" + mSelectedDay;
                    }
                    else if (mSelectedMonth < 10 && mSelectedDay >= 10) {
                        mBirthday = mSelectedYear + "-0" + mSelectedMonth + "-" + mSelectedDay;
                    }
                    else {
                        mBirthday = mSelectedYear + "-" + mSelectedMonth + "-" + mSelectedDay;
                    }
                    handleModifyBirthday(mBirthday);
                    break;
                case 7:
                    // 7 comes from the male option and 8 from the female option; each is sent as a
                    // boolean through handleModifySex.
                    mSex = true;
                    handleModifySex(mSex);
                    break;
                case 8:
                    mSex = false;
                    handleModifySex(mSex);
                    break;
                default:
                    break;
                }
            // Case 7777 has no break, so it falls through to this default, which also does nothing
            // further.
            default:
                break;
            }
            // Returning true marks the message as handled.
            return true;
        }
    });
}
