/*
 * Shows and edits the details of the person being followed: a header with avatar, title and
 * relationship, a location-mode label, and admin-only actions such as a remote shutdown.
 * handleData loads the wearer record and the device's online status over ApiClient. updateUI then
 * shows or hides the admin controls based on the returned management flag. Clicks are routed
 * through one onClick and tracked by mFuncFlag, while an event bus registered in initData and
 * released in onDestroy delivers refresh, close and new-avatar events. A successful server reply
 * is always recognised by an "error" field equal to 0.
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
import android.text.InputFilter;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.GlobalNetErrorHandler;
import com.prilalio.life365.api.MyVolley;
import com.prilalio.life365.bean.CloseEvent;
import com.prilalio.life365.bean.DeviceCMD;
import com.prilalio.life365.bean.UserObjListUpdateEvent;
import com.prilalio.life365.bean.WearerInfo;
import com.prilalio.life365.bean.WearerInfoUpdateEvent;
import com.prilalio.life365.ui.widget.SimpleDialog;
import com.prilalio.life365.ui.widget.SimpleDialogBuilder;
import com.prilalio.life365.utils.ImageUtils;
import com.prilalio.life365.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

/**
 * 被关注人详细信息页面。
 */
public class WearerInfoActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnTouchListener {
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a camera
     * capture from a gallery pick, and both outcomes lead to AvatarCropActivity.
     */
    private static final int REQUEST_PIC_FROM_CAMREA = 2;
    private static final int REQUEST_PIC_FROM_ALBUM = 4;

    /**
     * Root of the inflated layout, kept so the photo picker popup can be anchored to it with
     * showAtLocation.
     */
    private View mRootView;

    private ImageView iv_remote_shutdown;
    private CircleImageView civ_wearer_avatar;
    private ImageView iv_camera_indicator;
    private ImageView iv_wearer_loc_freq_into;
    private LinearLayout mLocFreq;
    private TextView tv_wearer_relationship;
    private TextView tv_wearer_loc_freq;

    private SimpleDialog mSimpleDialog;
    /**
     * Confirmation dialog for remote shutdown; only its positive button sends the shutdown
     * command.
     */
    private SimpleDialog mAlartDialog;
    private EditText mEditText;
    private View photoPickerView;
    private PopupWindow photoPicerPopupWindow;
    /**
     * The slide-out animation drives the picker's dismissal: its end posts message 7777 to
     * mHandler, which then runs the chosen action.
     */
    private Animation footerApperAnim, footerDisapperAnim;

    /**
     * Inner panel of the picker that the slide animations run on, while photoPickerView fills the
     * whole popup.
     */
    private View photoPickerMainView;
    private TextView tv_from_camera;
    private TextView tv_from_local_album;
    private TextView tv_select_cancel;

    /**
     * Last wearer record from the server; stays null until getWearerInfo succeeds, and the avatar
     * click checks for that.
     */
    private WearerInfo mWearerInfo;

    /**
     * Runs the picker action only after the slide-out animation has finished, so the popup is gone
     * before the gallery or camera opens.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 7777 is the message that footerDisapperAnim's end listener sends.
            if (msg.what == 7777) {
                if (photoPicerPopupWindow != null && photoPicerPopupWindow.isShowing())
                    photoPicerPopupWindow.dismiss();
                // Only flags 1 (album) and 2 (camera) start something, while cancel (3) or a reset
                // (-1) just leave the popup dismissed.
                switch (mFuncFlag) {
                    case 1:
                        pickPhotoFromGallery();
                        break;
                    case 2:
                        prepareAndTurnToCamrea();
                        break;
                }

            }
            return true;
        }
    });

    /**
     * Tracks which action is pending: -1 none, 0 picker opened, 1 album, 2 camera, 3 cancel, 4
     * relationship edit; both the picker handler and the dialog's positive button read it.
     */
    private int mFuncFlag = -1;

    /**
     * Absolute path of the file the camera was told to write, set in prepareAndTurnToCamrea and
     * read back in onActivityResult.
     */
    private String imgFilePath;
    /**
     * Value sent alongside a device command; sendCMD fills it just before each request.
     */
    private String mCMDVal;
    /**
     * Starts as true and is overwritten only by a successful getObjectStatus reply, so the
     * location-mode command is allowed until the server reports the device offline.
     */
    private boolean isObjectOnline = true;

    @Override
    public void setContentView() {
        mRootView = mInflater.inflate(R.layout.activity_wearer_info, null);
        setContentView(mRootView);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Registers the @Subcriber methods below; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {
        // Empty title at first; updateUI later sets it to the wearer's name.
        super.setupActionBar("", 1, R.mipmap.ic_actionbar_back, -1);
        civ_wearer_avatar = (CircleImageView) findViewById(R.id.civ_wearer_avatar);
        iv_camera_indicator = (ImageView) findViewById(R.id.iv_camera_indicator);

        iv_wearer_loc_freq_into = (ImageView) findViewById(R.id.iv_wearer_loc_freq_into);
        iv_remote_shutdown = (ImageView) findViewById(R.id.iv_remote_shutdown);

        tv_wearer_relationship = (TextView) findViewById(R.id.tv_wearer_relationship);
        tv_wearer_loc_freq = (TextView) findViewById(R.id.tv_wearer_loc_freq);

        // for relationship edit
        mEditText = (EditText) mInflater.inflate(R.layout.layout_input, null);
        // for loc freq edit
        mLocFreq = (LinearLayout) mInflater.inflate(R.layout.dialog_layout_loc_freq, null);

        // Each child of the location-mode layout must be a TextView whose tag is a numeric string;
        // for example, tag "300" sends BI with 300 and on success shows the safe-mode label.
        for (int i = 0; i < mLocFreq.getChildCount(); i++) {
            TextView item = (TextView) mLocFreq.getChildAt(i);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSimpleDialog.dismiss();
                    // A non-numeric or missing tag would make this parse fail.
                    int locFreq = Integer.parseInt((String) v.getTag());
                    sendChangeLocFreqCMD(locFreq);
                }
            });
        }

        // One shared prompt dialog with this activity as the handler for both buttons; the
        // relationship edit resets its title and content before each show.
        mSimpleDialog = new SimpleDialogBuilder(mContext)
                .setTitle(R.string.prompt)
                .setPositiveButton(R.string.confirm, this)
                .setNegativeButton(R.string.cancel, this)
                .setContentView(mEditText)
                .create();
        footerApperAnim = AnimationUtils.loadAnimation(mContext, R.anim.bottom_slide_in);
        footerDisapperAnim = AnimationUtils.loadAnimation(mContext, R.anim.bottom_slide_out);
        footerDisapperAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting a message, instead of dismissing here, lets the animation callback
                // return before the popup window is torn down.
                mHandler.sendEmptyMessage(7777);
            }
        });
        photoPickerView = mInflater.inflate(R.layout.layout_popup_photo_picker, null);
        // Touches on the full-screen popup backdrop reach onTouch, which clears the pending action
        // and slides the panel out.
        photoPickerView.setOnTouchListener(this);
        photoPickerMainView = photoPickerView.findViewById(R.id.ll_photo_picker_wrapper);

        tv_from_camera = (TextView) photoPickerView.findViewById(R.id.tv_from_camera);
        tv_from_local_album = (TextView) photoPickerView.findViewById(R.id.tv_from_local_album);
        tv_select_cancel = (TextView) photoPickerView.findViewById(R.id.tv_select_cancel);

        tv_from_camera.setOnClickListener(this);
        tv_from_local_album.setOnClickListener(this);
        tv_select_cancel.setOnClickListener(this);

        // The popup fills the screen so that touches outside the panel still land on
        // photoPickerView.
        photoPicerPopupWindow = new PopupWindow(photoPickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        photoPicerPopupWindow.setFocusable(true);
        photoPicerPopupWindow.setOutsideTouchable(true);
        // Gives the popup a background so that, together with outside-touchable, it reacts to
        // touches outside its content.
        photoPicerPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        TextView alartTextView = (TextView) mInflater.inflate(R.layout.layout_alert_dialog_view, null);
        alartTextView.setText(R.string.remote_shutdown_alert);
        mAlartDialog = new SimpleDialogBuilder(mContext)
                .setTitle(R.string.warning)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The shutdown command carries an empty value, because sendCMD only fills
                        // in a value for BF.
                        sendCMD(DeviceCMD.shutdown);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setContentView(alartTextView)
                .create();
    }

    /**
     * Sends a device command for the current user and object and reports the outcome with a toast;
     * only BF carries the object's SIM number as its value.
     */
    private void sendCMD(String cmd) {
        if (cmd.equals(DeviceCMD.BF)) {
            mCMDVal = mCurObject.getSim();
        } else {
            mCMDVal = "";
        }
        ApiClient.sendNetCMD(mCurUser.getUserId(),
                mCurObject.getObjectId(),
                cmd,
                mCMDVal,
                new ApiClient.OnReqStartListener() {
                    @Override
                    public void onReqStart() {
                        mProgressDialog.setMessage(R.string.submit_waiting).show();
                    }
                },
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mProgressDialog.dismiss();
                        try {
                            // Anything other than error == 0, including a reply with no "error"
                            // key, counts as a failure.
                            if (response.has("error") && response.getInt("error") == 0) {
                                mToast.toastMsg(R.string.send_cmd_successful);
                            } else {
                                mToast.toastMsg(R.string.send_cmd_failed);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog)
        );
    }

    /**
     * 设置拍照参数，打开系统相机
     */
    public void prepareAndTurnToCamrea() {

        // Builds a capture intent that tells the camera app which file to write, so the photo can
        // be found by path later.
        Intent camreaIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String imgDirPath, imgName;
        File imgDirPathFile, imgFile;

        // imgFilePath is set only when external storage is mounted. Otherwise the camera is not
        // opened and only a toast is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            // Photos go to <external storage>/<app name>/camera/, and the folder is created on
            // first use.
            imgDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name) + "/camera/";
            imgDirPathFile = new File(imgDirPath);

            if (!imgDirPathFile.exists()) {
                imgDirPathFile.mkdirs();
            }

            // The file name is made unique by the current time from StringUtils.getNow().
            imgName = "IMG_" + StringUtils.getNow() + ".jpg";
            imgFile = new File(imgDirPathFile, imgName);
            // 记录调用相机程序生成的文件名，方便回调时使用。
            imgFilePath = imgFile.getAbsolutePath();

            // EXTRA_OUTPUT makes the camera write the full image to this file, rather than
            // returning a thumbnail in the result intent.
            Uri mOutPutImgFileUri = Uri.fromFile(imgFile);
            camreaIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutImgFileUri);
        } else {
            Toast.makeText(mContext, "未检测到SD卡，相机不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only when storage is mounted, so imgFilePath has been set for this capture.
        startActivityForResult(camreaIntent, REQUEST_PIC_FROM_CAMREA);
    }

    /**
     * 从本地相册选择照片
     */
    protected void pickPhotoFromGallery() {
        // If no app can handle ACTION_PICK for images, startActivityForResult throws
        // ActivityNotFoundException, which is turned into a toast.
        try {
            Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, REQUEST_PIC_FROM_ALBUM);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(WearerInfoActivity.this, "系统未安装手机相册应用！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Generic pick intent limited to images by MIME type, with no starting URI.
     */
    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        return intent;
    }

    /**
     * Shared button handler for mSimpleDialog: only the positive button with flag 4 does any work,
     * and the dialog is dismissed whichever button was pressed.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            switch (mFuncFlag) {
                case -1:
                    break;
                case 4:
                    String txt = mEditText.getText().toString();
                    // Empty text is ignored, so the relationship can't be cleared through this
                    // dialog.
                    if (!StringUtils.isEmpty(txt))
                        UpdateObjectHumanRelationship(txt);
                    break;
            }
        }

        dialog.dismiss();
    }

    /**
     * 修改与被关注人的关系
     */
    private void UpdateObjectHumanRelationship(final String relationship) {
        // Sends the new relationship text; the label changes only after the server reports
        // success, so a failed call leaves the old text shown.
        ApiClient.UpdateObjectHumanRelationship(mCurObject.getObjectId(),
                mCurUser.getUserId(),
                relationship,
                new ApiClient.OnReqStartListener() {
                    @Override
                    public void onReqStart() {

                    }
                },
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // No progress dialog is shown at start here, but dismiss is still called
                        // so the shared dialog ends hidden.
                        mProgressDialog.dismiss();
                        try {
                            if (response.has("error") && response.getInt("error") == 0) {
                                tv_wearer_relationship.setText(relationship);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
    }

    /**
     * Loads the wearer record and the device status in parallel; both replies dismiss the same
     * progress dialog.
     */
    @Override
    public void handleData() {
        getWearerInfo(new WearerInfoUpdateEvent());
        getObjectStatus();
    }

    /**
     * Also called through the event bus under the tag wearer_info_update, so other screens can
     * force a reload after they change the wearer.
     */
    @Subcriber(tag = "wearer_info_update")
    private void getWearerInfo(WearerInfoUpdateEvent event) {
        ApiClient.getWearerInfo(mCurUser.getUserId(),
                mCurObject.getObjectId(),
                new ApiClient.OnReqStartListener() {
                    @Override
                    public void onReqStart() {
                        // Only shows the dialog if it isn't already up, so repeated reloads reuse
                        // one dialog.
                        mProgressDialog.setMessage(getText(R.string.load_data_waiting).toString());
                        if (!mProgressDialog.isShowing()) {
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
                            if (response.has("error") && response.getInt("error") == 0) {
                                // Parses the "result" object into WearerInfo with fastjson, keeps
                                // it for later clicks and passes, and hands it to updateUI.
                                mWearerInfo = JSON.parseObject(response.getJSONObject("result").toString(), WearerInfo.class);
                                updateUI(mWearerInfo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog)
        );
    }

    /**
     * Refreshes the header from the record; the admin flag decides whether the avatar is clickable
     * and whether the edit indicators and shutdown icon are shown.
     */
    private void updateUI(WearerInfo wearerInfo) {
        setTitle(wearerInfo.getHumanName());

        if (wearerInfo.getIsManagement()) {
            // 管理员
            civ_wearer_avatar.setClickable(true);
            iv_camera_indicator.setVisibility(View.VISIBLE);
            iv_wearer_loc_freq_into.setVisibility(View.VISIBLE);
            iv_remote_shutdown.setVisibility(View.VISIBLE);
        } else {
            civ_wearer_avatar.setClickable(false);
            iv_camera_indicator.setVisibility(View.GONE);
            iv_wearer_loc_freq_into.setVisibility(View.GONE);
            iv_remote_shutdown.setVisibility(View.GONE);
        }

        tv_wearer_relationship.setText(wearerInfo.getRelationShip());
        // passBack must be a numeric string, such as "600", which gives the normal-mode label.
        updateWearerLocFreqDesc(Integer.parseInt(wearerInfo.getPassBack()));
        // Loads the avatar by URL through Volley's ImageLoader, using the placeholder while
        // loading and on failure.
        MyVolley.getImageLoader().get(wearerInfo.getAvatarImage(), ImageLoader.getImageListener(civ_wearer_avatar,
                R.mipmap.ic_avatar_holder,
                R.mipmap.ic_avatar_holder));
    }

    /**
     * 更新定位模式提示文字
     */
    private void updateWearerLocFreqDesc(int locFreq) {
        // Only 0, 300 and 600 map to a label; any other value leaves the previous text unchanged.
        if (locFreq == 0) {
            tv_wearer_loc_freq.setText(getString(R.string.loc_mode_powersaving));
        } else if (locFreq == 300) {
            tv_wearer_loc_freq.setText(getString(R.string.loc_mode_safe));
        } else if (locFreq == 600) {
            tv_wearer_loc_freq.setText(getString(R.string.loc_mode_normal));
        }
    }

    /**
     * 获取设备的当前状态信息
     */
    private void getObjectStatus() {
        // Passes no start listener, so this request shows no progress dialog of its own.
        ApiClient.getObjectStatus(mCurObject.getObjectId(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response", response.toString());
                        mProgressDialog.dismiss();
                        try {
                            if (response.has("error") && response.getInt("error") == 0) {
                                // A result of 1 means online, and any other number means offline.
                                if (response.getInt("result") == 1)
                                    isObjectOnline = true;
                                else
                                    isObjectOnline = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog)
        );
    }

    /**
     * 发送修改设备定位模式命令
     *
     * @param locFreq 定位频率
     */
    private void sendChangeLocFreqCMD(final int locFreq) {

        // The offline check uses the last known status and doesn't ask the server again.
        if (isObjectOnline) {
            ApiClient.sendNetCMD(mCurUser.getUserId(),
                    mCurObject.getObjectId(),
                    DeviceCMD.BI,
                    locFreq + "",
                    new ApiClient.OnReqStartListener() {
                        @Override
                        public void onReqStart() {
                            // Shows the progress dialog with an empty message while the command is
                            // sent.
                            mProgressDialog.setMessage("").show();
                        }
                    },
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            mProgressDialog.dismiss();
                            try {
                                // The label follows the requested frequency only after the server
                                // accepts the command.
                                if (response.has("error") && response.getInt("error") == 0) {
                                    updateWearerLocFreqDesc(locFreq);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog)
            );
        } else {
            mToast.toastMsg(R.string.obj_offline_loc_alert);
        }
    }

    /**
     * Lets other screens close this one by posting a CloseEvent with this tag.
     */
    @Subcriber(tag = "close_weaer_info_activity")
    private void closeEvent(CloseEvent ce) {
        exit();
    }

    /**
     * 退出当前页面。
     */
    private void exit() {
        finish();
        // 0 means no enter animation for the screen underneath, while this one leaves with
        // push_down_acc.
        overridePendingTransition(0, R.anim.push_down_acc);
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * Click handler for both the page rows and the picker's TextViews; each branch sets mFuncFlag
     * for the step that follows.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.civ_wearer_avatar:
                // The picker opens only for admins, and while mWearerInfo is still null the tap
                // does nothing at all.
                if (mWearerInfo != null && mWearerInfo.getIsManagement()) {
                    mFuncFlag = 0;
                    photoPicerPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
                    photoPickerMainView.startAnimation(footerApperAnim);
                } else {
                    if (mWearerInfo != null)
                        mToast.toastMsg(R.string.wearer_info_power_error);
                }

                break;
            case R.id.iv_ab_left_btn:
                exit();
                break;
            case R.id.rl_wearer_basic_info:
                intent.setClass(mContext, WearerBasicInfoActivity.class);
                intent.putExtra("wearerInfo", mWearerInfo);
                startActivity(intent);
                break;
            case R.id.rl_wearer_relationship:
                mFuncFlag = 4;
                // Limits the relationship to 8 characters and pre-fills the current label, with
                // the cursor at the end.
                mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                if (!StringUtils.isEmpty(tv_wearer_relationship.getText())) {
                    mEditText.setText(tv_wearer_relationship.getText());
                    mEditText.setSelection(mEditText.getText().length());
                } else {
                    mEditText.setText("");
                }
                mEditText.setHint(R.string.wearer_relationship_edit_hint);
                mEditText.setKeyListener(DigitsKeyListener.getInstance("\\S"));
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                mSimpleDialog.setTitle(R.string.wearer_info_relationship);
                mSimpleDialog.setContentView(mEditText);
                mSimpleDialog.setBtnGroupVisibility(View.VISIBLE).show();
                mEditText.requestFocus();
                break;
            case R.id.rl_device_info:
                startActivity(new Intent(mContext, DeviceInfoActivity.class));
                break;
            case R.id.rl_wearer_loc_freq:
                // These admin checks read the current object's flag rather than mWearerInfo, so
                // they work before the wearer record has loaded.
                if (!mCurObject.getIsManagement()) {
                    mToast.toastMsg(R.string.only_admin_can_modify);
                    return;
                }
                intent.setClass(mContext, LocFreqActivity.class);
                intent.putExtra("wearerInfo", mWearerInfo);
                startActivity(intent);
                break;
            case R.id.rl_remote_shutdown:
                if (!mCurObject.getIsManagement()) {
                    mToast.toastMsg(R.string.only_admin_can_modify);
                    return;
                }
                if (mCurObject.getIsManagement()) {
                    mAlartDialog.show();
                }
                break;
            // The picker choices only record the action and start the slide-out; the real work
            // runs in mHandler once the animation ends.
            case R.id.tv_from_local_album:
                // 从相册选取图片
                mFuncFlag = 1;
                photoPickerMainView.startAnimation(footerDisapperAnim);
                break;
            case R.id.tv_from_camera:
                // 拍照
                mFuncFlag = 2;
                photoPickerMainView.startAnimation(footerDisapperAnim);
                break;
            case R.id.tv_select_cancel:
                // Flag 3 has no case in the handler, so cancelling just dismisses the popup.
                mFuncFlag = 3;
                photoPickerMainView.startAnimation(footerDisapperAnim);
                break;
        }
    }

    /**
     * Receives the cropped avatar as a Bitmap through the event bus and uploads it for the current
     * object.
     */
    @Subcriber(tag = "update_avatar")
    private void updateAvatar(final Bitmap updatedAvatar) {

        ApiClient.UpdateObjectAvatarImage(
                mCurObject.getObjectId(),
                updatedAvatar,
                new ApiClient.OnReqStartListener() {
                    @Override
                    public void onReqStart() {
                        mProgressDialog.setMessage(R.string.submit_waiting).show();
                    }
                },
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mProgressDialog.dismiss();
                        try {
                            if (response.has("error") && response.getInt("error") == 0) {
                                civ_wearer_avatar.setImageBitmap(updatedAvatar);
                                // Tells listeners on update_user_obj_list to refresh, since the
                                // object's avatar changed.
                                EventBus.getDefault().post(new UserObjListUpdateEvent(), "update_user_obj_list");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog)
        );
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();

        // 触摸弹窗区域时重置操作标记并收起选择框
        if (id != R.id.tv_from_camera || id != R.id.tv_from_local_album) {
            // Clears the pending action so the dismissal that follows starts neither the gallery
            // nor the camera.
            mFuncFlag = -1;
            if (photoPickerMainView != null && photoPicerPopupWindow.isShowing()) {
                photoPickerMainView.startAnimation(footerDisapperAnim);
            }
        }
        // Returning false doesn't consume the touch, so normal touch handling continues.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and the picked or captured image goes to
        // AvatarCropActivity as a file path.
        if (resultCode == RESULT_OK) {
            // 启动裁剪头像功能
            if (requestCode == REQUEST_PIC_FROM_CAMREA) {
                Intent intent = new Intent(mContext, AvatarCropActivity.class);
                intent.putExtra("imgPath", imgFilePath);
                startActivity(intent);
            } else if (requestCode == REQUEST_PIC_FROM_ALBUM) {
                if (data != null) {
                    // Converts the gallery content URI into a file path, because the crop screen
                    // takes a path.
                    String imgPath = ImageUtils.getRealPathFromURI(data.getData(), mContext);
                    Intent intent = new Intent(mContext, AvatarCropActivity.class);
                    intent.putExtra("imgPath", imgPath);
                    startActivity(intent);
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the event bus so it no longer delivers events to this finished
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
