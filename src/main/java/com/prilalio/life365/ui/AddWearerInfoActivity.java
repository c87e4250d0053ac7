/*
 * Collects a wearer's profile (nickname, avatar, birthday, gender, height, weight) for the device
 * whose IMEI and SIM strings arrive in the launching intent, submits it through ApiClient, and
 * opens SetRelationshipActivity when the server reports success. Three full-screen bottom popups
 * (photo source, gender, date) and one shared text-input SimpleDialog gather the values. A click
 * in a popup only records the choice in mFuncFlag and starts the slide-out animation; when that
 * animation ends, the handler closes every open popup and acts on the flag. A Bitmap posted on the
 * EventBus becomes the avatar, and the form fields below hold the state that the submit step
 * sends.
 */
package com.prilalio.life365.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.GlobalNetErrorHandler;
import com.prilalio.life365.ui.widget.DatePicker;
import com.prilalio.life365.ui.widget.MyToast;
import com.prilalio.life365.ui.widget.SimpleDialog;
import com.prilalio.life365.ui.widget.SimpleDialogBuilder;
import com.prilalio.life365.utils.ImageUtils;
import com.prilalio.life365.utils.NumUtils;
import com.prilalio.life365.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

/**
 * The activity is its own dialog-button, touch, request-start, response and error listener, so
 * every callback reads and writes the same form fields and flags.
 */
public class AddWearerInfoActivity extends BaseActivity implements
        DialogInterface.OnClickListener, View.OnTouchListener, Response.ErrorListener,
        Response.Listener<JSONObject>, ApiClient.OnReqStartListener {
    private View mRootView;
    private Animation footerDisapperAnim;
    private Animation footerApperAnim;
    private PopupWindow photoPicerPopupWindow;
    private View photoPickerView, photoPickerMainView;
    private PopupWindow genderPicerPopupWindow;
    private View genderPickerView, genderPickerMainView;
    private PopupWindow datePicerPopupWindow;
    private View datePickerView, datePickerMainView;
    private DatePicker datePicker;
    private EditText mEditText;
    private CircleImageView civ_wearer_avatar;
    private TextView tv_wearer_nick_name, tv_wearer_birthday, tv_wearer_gender,
            tv_wearer_height, tv_wearer_weight;
    private TextView tv_from_local_album, tv_from_camera, tv_select_cancel,
            tv_btn_date_confirm;
    private TextView tv_gender_male, tv_gender_female, tv_gender_select_cancel;
    private SimpleDialog mSimpleDialog;
    private static final int REQUEST_PIC_FROM_CAMREA = 2;// 启动相机进行拍照
    private static final int REQUEST_PIC_FROM_ALBUM = 4;// 从系统相册中选择图片
    private String imgFilePath;
    private String mIMEI, mSIM, mHumanName, mAvatar;
    /**
     * Sent as-is if the user never confirms a date in the picker.
     */
    private String mBirthday = "1970-01-01";
    /**
     * True means male and false means female (see cases 7 and 8 in the handler), so an untouched
     * form submits female.
     */
    private boolean mSex = false;
    /**
     * These stay 0.0 until the height or weight dialog is confirmed, and are submitted that way.
     */
    private double mHeight, mWeight;
    /**
     * Null until a Bitmap arrives through onEventMainThread; it is passed unchanged to
     * submitWearerInfo.
     */
    private Bitmap mAvatarBitmap;
    /**
     * Written only by the DatePicker change listener; while any part is still 0 the date-confirm
     * case leaves mBirthday alone.
     */
    private int mSelectedYear, mSelectedMonth, mSelectedDay;

    /**
     * Built during field initialisation, so the handler is bound to the thread that creates the
     * activity and its callback runs on the UI thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Message 7777 is sent only when footerDisapperAnim ends. That one animation object is
            // shared by all three popups, so every close path ends here, after the slide-out has
            // played.
            if (msg.what == 7777) {
                if (photoPicerPopupWindow != null
                        && photoPicerPopupWindow.isShowing()) {
                    photoPicerPopupWindow.dismiss();
                }
                if (genderPicerPopupWindow != null
                        && genderPicerPopupWindow.isShowing()) {
                    genderPicerPopupWindow.dismiss();
                }
                if (datePicerPopupWindow != null
                        && datePicerPopupWindow.isShowing()) {
                    datePicerPopupWindow.dismiss();
                }

                // Flags 0, 3, 4, 5, 6, 9, 10, 11 and -1 reach no case, so for them the message
                // only dismisses the popups.
                switch (mFuncFlag) {
                    case 1:
                        pickPhotoFromGallery();
                        break;
                    case 2:
                        prepareAndTurnToCamrea();
                        break;
                    case 7:
                        tv_wearer_gender.setText(getText(R.string.gender_male));
                        mSex = true;
                        break;
                    case 8:
                        tv_wearer_gender
                                .setText(getText(R.string.gender_female));
                        mSex = false;
                        break;
                    case 888:
                        // A date is applied only when all three parts are non-zero; otherwise
                        // mBirthday keeps its previous value.
                        if (mSelectedYear != 0 && mSelectedMonth != 0
                                && mSelectedDay != 0) {
                            // The four branches zero-pad month and day to two digits. For example
                            // year 1995, month 3, day 7 gives "1995-03-07", and month 12, day 25
                            // gives "1995-12-25".
                            if (mSelectedMonth < 10 && mSelectedDay < 10) {
                                mBirthday = mSelectedYear + "-0"
                                        + mSelectedMonth + "-0"
                                        + mSelectedDay;
                                tv_wearer_birthday.setText(mBirthday);
                            } else if (mSelectedMonth >= 10 && mSelectedDay < 10) {
                                mBirthday = mSelectedYear + "-"
                                        + mSelectedMonth + "-0"
                                        + mSelectedDay;
                                tv_wearer_birthday.setText(mBirthday);
                            } else if (mSelectedMonth < 10 && mSelectedDay >= 10) {
                                mBirthday = mSelectedYear + "-0"
                                        + mSelectedMonth + "-"
                                        + mSelectedDay;
                                tv_wearer_birthday.setText(mBirthday);
                            } else {
                                mBirthday = mSelectedYear + "-"
                                        + mSelectedMonth + "-"
                                        + mSelectedDay;
                                tv_wearer_birthday.setText(mBirthday);
                            }
                        }
                        break;
                }
            }
            // Every message is reported as handled, including ones with other what values.
            return true;
        }
    });
    private int mFuncFlag = -1;// 0:头像选择, 1：从相册中选择, 2:拍照, 3:头像取消, 4:设置昵称,
    // 5:生日, 6:性别, 7:男, 8:女, 9：取消性别设置, 10:淘气包身高, 11:淘气包体重
    private int reqCode = -1;
    /**
     * reqCode is set to this value before submitting, so onReqStart and onResponse react only to
     * the submit request.
     */
    private final int REQ_SUBMIT_WEARER_INFO = 202;

    @Override
    public void setContentView() {
        // The root view is kept because each popup is anchored to it with showAtLocation.
        mRootView = mInflater.inflate(R.layout.activity_add_wearer_info, null);
        setContentView(mRootView);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Registration here pairs with the unregister in onDestroy; while registered, posted
        // Bitmaps reach onEventMainThread.
        EventBus.getDefault().register(this);
        // After recreation, the saved values take precedence over the intent; a missing key yields
        // "".
        if (savedInstanceState != null) {
            mIMEI = savedInstanceState.getString("imei", "");
            mSIM = savedInstanceState.getString("sim", "");
        } else {
            Intent getIntent = getIntent();
            // These can be null when the extra is absent; handleWearInfo rejects empty values
            // before any request is made.
            mIMEI = getIntent.getStringExtra("imei");
            mSIM = getIntent.getStringExtra("sim");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only IMEI and SIM are saved; the nickname, birthday and other form values are not
        // written to the bundle here.
        outState.putString("imei", mIMEI);
        outState.putString("sim", mSIM);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any Bitmap posted to the default bus while registered replaces the avatar. civ_wearer_avatar
     * must already be assigned by initViews.
     */
    @Subcriber
    public void onEventMainThread(Bitmap bitmap) {
        civ_wearer_avatar.setImageBitmap(bitmap);
        mAvatarBitmap = bitmap;
    }

    @Override
    public void initViews() {
        super.setupActionBar(getText(R.string.title_set_wearer_info)
                .toString(), 1, R.mipmap.ic_actionbar_back, -1);
        civ_wearer_avatar = (CircleImageView) findViewById(R.id.civ_wearer_avatar);
        tv_wearer_nick_name = (TextView) findViewById(R.id.tv_wearer_nick_name);
        tv_wearer_birthday = (TextView) findViewById(R.id.tv_wearer_birthday);
        tv_wearer_gender = (TextView) findViewById(R.id.tv_wearer_gender);
        tv_wearer_height = (TextView) findViewById(R.id.tv_wearer_height);
        tv_wearer_weight = (TextView) findViewById(R.id.tv_wearer_weight);

        // One dialog and one EditText serve the nickname, height and weight. onClick resets the
        // title, text, hint and key listener before each show, and mFuncFlag tells the dialog
        // callback which field to fill.
        if (mSimpleDialog == null) {
            View inputView = mInflater
                    .inflate(R.layout.layout_input, null);
            mEditText = (EditText) inputView
                    .findViewById(R.id.et_input);
            mSimpleDialog = new SimpleDialogBuilder(mContext)
                    .setTitle(R.string.prompt)
                    .setPositiveButton(R.string.confirm, this)
                    .setNegativeButton(R.string.cancel, this)
                    .setContentView(inputView)
                    .create();
        }

        footerApperAnim = AnimationUtils.loadAnimation(mContext,
                R.anim.bottom_slide_in);
        footerDisapperAnim = AnimationUtils.loadAnimation(mContext,
                R.anim.bottom_slide_out);
        // Only the slide-out animation has a listener. Its end posts the message that dismisses
        // the popup, so the window stays up long enough for the animation to be seen.
        footerDisapperAnim.setAnimationListener(new Animation.AnimationListener() {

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

        photoPickerView = mInflater.inflate(R.layout.layout_popup_photo_picker,
                null);
        // Touches on the full-screen backdrop go to onTouch, which slides out and closes the
        // popup.
        photoPickerView.setOnTouchListener(this);
        photoPickerMainView = photoPickerView
                .findViewById(R.id.ll_photo_picker_wrapper);
        tv_from_camera = (TextView) photoPickerView
                .findViewById(R.id.tv_from_camera);
        tv_from_local_album = (TextView) photoPickerView
                .findViewById(R.id.tv_from_local_album);
        tv_select_cancel = (TextView) photoPickerView
                .findViewById(R.id.tv_select_cancel);
        tv_from_camera.setOnClickListener(this);
        tv_from_local_album.setOnClickListener(this);
        tv_select_cancel.setOnClickListener(this);
        // MATCH_PARENT in both directions lets the popup cover the screen, so the backdrop
        // receives touches outside the inner wrapper, and only the wrapper is animated.
        photoPicerPopupWindow = new PopupWindow(photoPickerView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        photoPicerPopupWindow.setFocusable(true);
        photoPicerPopupWindow.setOutsideTouchable(true);
        // PopupWindow needs a background drawable for outside-touch and back-key dismissal to take
        // effect on many platform versions.
        photoPicerPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        genderPickerView = mInflater.inflate(
                R.layout.layout_popup_gender_picker, null);
        genderPickerView.setOnTouchListener(this);
        genderPickerMainView = genderPickerView
                .findViewById(R.id.ll_gender_picker_wrapper);
        tv_gender_male = (TextView) genderPickerView
                .findViewById(R.id.tv_gender_male);
        tv_gender_female = (TextView) genderPickerView
                .findViewById(R.id.tv_gender_female);
        tv_gender_select_cancel = (TextView) genderPickerView
                .findViewById(R.id.tv_gender_select_cancel);
        tv_gender_male.setOnClickListener(this);
        tv_gender_female.setOnClickListener(this);
        tv_gender_select_cancel.setOnClickListener(this);
        genderPicerPopupWindow = new PopupWindow(genderPickerView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        genderPicerPopupWindow.setFocusable(true);
        genderPicerPopupWindow.setOutsideTouchable(true);
        genderPicerPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        datePickerView = mInflater.inflate(R.layout.layout_popup_date_picker,
                null);
        datePickerView.setOnTouchListener(this);
        datePickerMainView = datePickerView
                .findViewById(R.id.ll_date_picker_wrapper);

        datePicker = (DatePicker) datePickerView
                .findViewById(R.id.datepicker);
        tv_btn_date_confirm = (TextView) datePickerView
                .findViewById(R.id.tv_btn_date_confirm);
        // This listener is the only writer of the selected date fields. Confirming without ever
        // changing the picker leaves them at 0, so no birthday is applied.
        datePicker.setOnChangeListener(new DatePicker.OnChangeListener() {

            @Override
            public void onChange(int year, int month, int day) {
                mSelectedYear = year;
                mSelectedMonth = month;
                mSelectedDay = day;
            }

        });
        // The date popup has only a confirm button; it is cancelled by touching the backdrop,
        // which clears mFuncFlag first.
        tv_btn_date_confirm.setOnClickListener(this);

        datePicerPopupWindow = new PopupWindow(datePickerView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        datePicerPopupWindow.setFocusable(true);
        datePicerPopupWindow.setOutsideTouchable(true);
        datePicerPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    public void handleData() {
    }

    /**
     * Row clicks set a flag and slide a popup in or open the dialog. Choice clicks inside a popup
     * set the flag and only start the slide-out, leaving the real work to the handler.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_next_step: // 完成
                handleWearInfo();
                break;
            case R.id.civ_wearer_avatar:
                // Flag 0 has no handler action; it is overwritten when the user picks a source or
                // cancels.
                mFuncFlag = 0;
                photoPicerPopupWindow.showAtLocation(mRootView,
                        Gravity.BOTTOM, 0, 0);
                photoPickerMainView.startAnimation(footerApperAnim);
                break;
            case R.id.rl_wearer_nick_name:
                mFuncFlag = 4;
                if (mSimpleDialog != null) {
                    mSimpleDialog.setTitle(R.string.prompt_wearer_nick_name);
                    if (!StringUtils.isEmpty(tv_wearer_nick_name.getText())) {
                        mEditText.setText(tv_wearer_nick_name.getText());
                        mEditText.setSelection(mEditText.getText().length());
                    } else {
                        mEditText.setText("");
                    }
                    mEditText.setHint("");

                    mEditText.setKeyListener(DigitsKeyListener.getInstance("\\S"));
                    // With TYPE_CLASS_TEXT, TextView installs a text key listener. That replaces
                    // the listener set just above and the digits-only one left over from the
                    // height or weight dialog.
                    mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    mSimpleDialog.show();
                    mEditText.requestFocus();
                }
                break;
            case R.id.rl_wearer_birthday:
                mFuncFlag = 5;
                datePicerPopupWindow.showAtLocation(mRootView,
                        Gravity.BOTTOM, 0, 0);
                datePickerMainView.startAnimation(footerApperAnim);
                break;
            case R.id.rl_wearer_gender:
                mFuncFlag = 6;
                genderPicerPopupWindow.showAtLocation(mRootView,
                        Gravity.BOTTOM, 0, 0);
                genderPickerMainView.startAnimation(footerApperAnim);
                break;
            case R.id.rl_wearer_height:
                mFuncFlag = 10;
                if (mSimpleDialog != null) {
                    mSimpleDialog.setTitle(R.string.wearer_height);
                    if (!StringUtils.isEmpty(tv_wearer_height.getText())) {
                        // The unit suffix is stripped so editing starts from the bare number. For
                        // example, a label reading 170.0 followed by the unit string becomes
                        // "170.0".
                        mEditText.setText(tv_wearer_height.getText().toString().replace(getString(R.string.wearer_height_unit_1), ""));
                        mEditText.setSelection(mEditText.getText().length());
                    } else {
                        mEditText.setText("");
                    }
                    mEditText.setHint(mContext.getText(R.string.wearer_height_unit));
                    // Height and weight accept only digits and '.'. The EditText is shared, so the
                    // nickname path has to replace this listener again.
                    mEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
                    mSimpleDialog.show();
                    mEditText.requestFocus();
                }
                break;
            case R.id.rl_wearer_weight:
                mFuncFlag = 11;
                mSimpleDialog.setTitle(R.string.wearer_weight);
                if (!StringUtils.isEmpty(tv_wearer_weight.getText())) {
                    mEditText.setText(tv_wearer_weight.getText().toString().replace(getString(R.string.wearer_weight_unit_1), ""));
                    mEditText.setSelection(mEditText.getText().length());
                } else {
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
            // 日期确定
            case R.id.tv_btn_date_confirm:
                // The date is formatted and shown by the handler's 888 case, once the slide-out
                // finishes.
                mFuncFlag = 888;
                datePickerMainView.startAnimation(footerDisapperAnim);
                break;
            // 性别男
            case R.id.tv_gender_male:
                mFuncFlag = 7;
                genderPickerMainView.startAnimation(footerDisapperAnim);
                break;
            // 性别女
            case R.id.tv_gender_female:
                mFuncFlag = 8;
                genderPickerMainView.startAnimation(footerDisapperAnim);
                break;
            // 取消选择性别
            case R.id.tv_gender_select_cancel:
                // Flags 9 and 3 have no handler case, so cancelling only closes the popup.
                mFuncFlag = 9;
                genderPickerMainView.startAnimation(footerDisapperAnim);
                break;
            case R.id.tv_from_local_album:
                mFuncFlag = 1;
                photoPickerMainView.startAnimation(footerDisapperAnim);
                break;
            case R.id.tv_from_camera:
                mFuncFlag = 2;
                photoPickerMainView.startAnimation(footerDisapperAnim);
                break;
            case R.id.tv_select_cancel:
                mFuncFlag = 3;
                photoPickerMainView.startAnimation(footerDisapperAnim);
                break;
            default:
                break;
        }
    }

    /**
     * Only IMEI, SIM and nickname are required; birthday, sex, height, weight and avatar go out
     * with whatever values or defaults they hold.
     */
    private void handleWearInfo() {
        if (StringUtils.isEmpty(mIMEI) || StringUtils.isEmpty(mSIM)) {
            mToast.toastMsg(R.string.wearer_internel_error_tip);
            return;
        }
        if (StringUtils.isEmpty(mHumanName)) {
            mToast.toastMsg(R.string.wearer_nickname_error_tip);
            return;
        }

        // reqCode is assigned before submitWearerInfo, so onReqStart sees the submit code if it is
        // called during that call.
        ApiClient.setListeners(this, this, GlobalNetErrorHandler
                .getInstance(mContext, mCurUser, mProgressDialog));
        reqCode = REQ_SUBMIT_WEARER_INFO;
        ApiClient.submitWearerInfo(mIMEI, mSIM, mHumanName, mBirthday, mSex,
                mHeight, mWeight, mAvatarBitmap, this, this, this);
    }

    /**
     * Launches the system camera. When external storage is mounted, it asks the camera to write
     * the full photo to <external storage>/<app name>/camera/IMG_<now>.jpg. onActivityResult later
     * reads that path from imgFilePath. Without external storage only a toast is shown.
     */
    public void prepareAndTurnToCamrea() {
        Intent camreaIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 创建“打开照相机”Intent对象
        // The camera is given a file to write to only when external storage is mounted; otherwise
        // the method returns without launching.
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            String imgDirPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/"
                    + getString(R.string.app_name)
                    + "/camera/";
            File imgDirPathFile = new File(imgDirPath);
            if (!imgDirPathFile.exists()) {
                imgDirPathFile.mkdirs();
            }
            String imgName = "IMG_" + StringUtils.getNow() + ".jpg";
            File imgFile = new File(imgDirPathFile, imgName);
            // onActivityResult uses this remembered path rather than the returned intent to find
            // the photo.
            imgFilePath = imgFile.getAbsolutePath();
            Uri mOutPutImgFileUri = Uri.fromFile(imgFile);
            camreaIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutImgFileUri);
        } else {
            Toast.makeText(mContext, "未检测到SD卡，相机不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(camreaIntent, REQUEST_PIC_FROM_CAMREA);// 启动“系统相机”组件
    }

    /**
     * 选择图库
     */
    protected void pickPhotoFromGallery() {
        // startActivityForResult throws ActivityNotFoundException when no installed app handles
        // the request, and the catch turns that into a long toast.
        try {
            Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, REQUEST_PIC_FROM_ALBUM);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "系统未安装手机相册应用！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 选择系统图片
     */
    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        return intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both buttons close the dialog, but only the positive button applies the text; cancel
        // leaves every field unchanged.
        if (mSimpleDialog != null) {
            if (which == DialogInterface.BUTTON_POSITIVE) {// 确定
                String txt;
                switch (mFuncFlag) {
                    case 4:
                        txt = mEditText.getText().toString();
                        // An empty entry keeps the previous nickname, and mHumanName stays empty
                        // until the first non-empty confirm.
                        if (!StringUtils.isEmpty(txt)) {
                            tv_wearer_nick_name.setText(txt);
                            mHumanName = txt;
                        }
                        break;
                    case 10:
                        // The parsed value replaces mHeight and is shown with the short unit
                        // suffix. That is the suffix the height row strips before the next edit.
                        mHeight = NumUtils.stringToDouble(mEditText.getText()
                                .toString(), 1);
                        tv_wearer_height.setText(mHeight
                                + getText(R.string.wearer_height_unit_1).toString());
                        break;
                    case 11:
                        // Same flow as height: the parsed value is stored in mWeight and shown
                        // with the weight unit suffix.
                        mWeight = NumUtils.stringToDouble(mEditText.getText()
                                .toString(), 1);
                        tv_wearer_weight.setText(mWeight
                                + getText(R.string.wearer_weight_unit_1).toString());
                        break;
                }
            }
            dialog.dismiss();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Clearing mFuncFlag to -1 makes the handler only dismiss the popups and skip every
        // action. The animation starts on whichever popup is currently showing.
        int id = v.getId();
        if (id != R.id.tv_from_camera || id != R.id.tv_from_local_album
                || id != R.id.tv_gender_male || id != R.id.tv_gender_female
                || id != R.id.datepicker) {
            mFuncFlag = -1;
            if (photoPickerMainView != null
                    && photoPicerPopupWindow.isShowing()) {
                photoPickerMainView.startAnimation(footerDisapperAnim);
            }
            if (genderPickerMainView != null
                    && genderPicerPopupWindow.isShowing()) {
                genderPickerMainView.startAnimation(footerDisapperAnim);
            }
            if (datePickerMainView != null
                    && datePicerPopupWindow.isShowing()) {
                datePickerMainView.startAnimation(footerDisapperAnim);
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored. Both sources lead to AvatarCropActivity with a
        // file path in the "imgPath" extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PIC_FROM_CAMREA) {
                Intent intent = new Intent(mContext,
                        AvatarCropActivity.class);
                // The camera branch relies on imgFilePath, which was set in prepareAndTurnToCamrea
                // just before the launch.
                intent.putExtra("imgPath", imgFilePath);
                startActivity(intent);
            } else if (requestCode == REQUEST_PIC_FROM_ALBUM && data != null) {
                Intent intent = new Intent(mContext,
                        AvatarCropActivity.class);
                // The gallery branch converts the returned content Uri into a file path with
                // ImageUtils before starting the crop screen.
                intent.putExtra("imgPath", ImageUtils.getRealPathFromURI(
                        data.getData(), mContext));
                startActivity(intent);
            }
        }
    }

    @Override
    public void onReqStart() {
        // The progress dialog is shown only for the submit request, and show is skipped if it is
        // already visible.
        if (reqCode == REQ_SUBMIT_WEARER_INFO) {
            mProgressDialog.setMessage(getText(R.string.submit_waiting)
                    .toString());
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        if (reqCode == REQ_SUBMIT_WEARER_INFO) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            try {
                // Success means an "error" key equal to 0. Any other reply shows the server's
                // "reason" if present, or the generic bad-network text.
                if (response.has("error") && response.getInt("error") == 0) { // 提交成功
                    // The next screen gets a copy of this activity's intent, so the incoming
                    // extras such as imei and sim carry forward.
                    Intent intent = new Intent(getIntent());
                    intent.setClass(mContext, SetRelationshipActivity.class);
                    startActivity(intent);
                } else {
                    MyToast.getInstance(mContext).toastMsg(response.has("reason")?response.getString("reason"):getText(R.string.bad_network));
                }
            } catch (JSONException e) {
                // getInt or getString throw JSONException when a value cannot be converted; it is
                // only printed, and the progress dialog has already been dismissed.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Network failures only close the progress dialog and log the error; this method shows
        // nothing to the user.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        Log.d("VolleyError", error.getLocalizedMessage() + ", " + error.getMessage());
    }
}
