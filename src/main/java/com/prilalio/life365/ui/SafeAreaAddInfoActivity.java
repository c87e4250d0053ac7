/*
 * Lets the user enter or edit a safe area's name, start time, end time and weekly repeat period,
 * then submits them with a location and radius to the server. Starting state comes from the
 * launching intent or from a restored bundle. isFromAdd chooses between a new area, which starts
 * blank and is sent with id 0, and an existing SafeRegion, whose fields fill the views. Each row
 * click sets funcCode and opens either a time picker or one shared dialog whose content is swapped
 * between a name editor and a weekday checkbox panel; the confirm handlers read funcCode to pick
 * the view to update. initViews must build those dialog views before any row is clicked.
 */
package com.prilalio.life365.ui;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.GlobalNetErrorHandler;
import com.prilalio.life365.bean.CloseActivityEvent;
import com.prilalio.life365.bean.EfenceInfo;
import com.prilalio.life365.bean.SafeRegion;
import com.prilalio.life365.ui.widget.SimpleDialog;
import com.prilalio.life365.ui.widget.SimpleDialogBuilder;
import com.prilalio.life365.utils.DateUtils;
import com.prilalio.life365.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 添加安防区域信息页面
 */
public class SafeAreaAddInfoActivity extends BaseActivity implements DialogInterface.OnClickListener {

    @InjectView(R.id.tv_safe_area_name)
    TextView tvSafeAreaName;
    @InjectView(R.id.tv_safe_area_stime)
    TextView tvSafeAreaStime;
    @InjectView(R.id.tv_safe_area_etime)
    TextView tvSafeAreaEtime;
    @InjectView(R.id.tv_safe_area_period)
    TextView tvSafeAreaPeriod;

    /**
     * Location and radius used for a new area; for an edited area handleSubmit overwrites them
     * from mSafeRegion.
     */
    private double mLat;
    private double mLng;
    private int mRadius;
    private String mAddress;
    /**
     * True when creating a new area; false means mSafeRegion must be non-null, because loadData
     * and handleSubmit read it without a check.
     */
    private boolean isFromAdd;

    /**
     * Parses the server's full timestamp so that getShortTime can re-emit only the hour and
     * minute, in 24-hour form.
     */
    SimpleDateFormat mFullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat mShortDateFormat = new SimpleDateFormat("HH:mm");

    private SafeRegion mSafeRegion;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_safe_area_info_add);
        ButterKnife.inject(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // After recreation the bundle written by onSaveInstanceState takes priority over the
        // intent. A missing address becomes an empty string here but stays null when read from the
        // intent.
        if (savedInstanceState != null) {
            mLat = savedInstanceState.getDouble("lat", 0);
            mLng = savedInstanceState.getDouble("lng", 0);
            mRadius = savedInstanceState.getInt("radius", 0);
            mAddress = savedInstanceState.getString("address", "");
            isFromAdd = savedInstanceState.getBoolean("isFromAdd", false);
            mSafeRegion = (SafeRegion) savedInstanceState.getSerializable("safeRegion");
        } else {
            Intent intent = getIntent();
            mLat = intent.getDoubleExtra("lat", 0);
            mLng = intent.getDoubleExtra("lng", 0);
            mRadius = intent.getIntExtra("radius", 0);
            mAddress = intent.getStringExtra("address");
            isFromAdd = intent.getBooleanExtra("isFromAdd", false);
            mSafeRegion = (SafeRegion) intent.getSerializableExtra("safeRegion");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putDouble("lat", mLat);
        outState.putDouble("lng", mLng);
        outState.putInt("radius", mRadius);
        outState.putString("address", mAddress);
        outState.putBoolean("isFromAdd", isFromAdd);
        outState.putSerializable("safeRegion", mSafeRegion);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {
        super.setupActionBar(getText(R.string.title_safe_area_add).toString(), 1, R.mipmap.ic_actionbar_back, -1);

        // The name editor is inflated on every call and is swapped into the shared dialog only
        // when the name row is clicked.
        mInputView = mInflater.inflate(R.layout.layout_edit, null);
        et_safe_area_name = (EditText) mInputView.findViewById(R.id.et_input);
        et_safe_area_name.setHint(R.string.safe_area_name_example);

        // Builds the repeat panel and the shared dialog once. This activity is the dialog's button
        // listener, so confirm and cancel go through onClick(DialogInterface, int).
        if (mSimpleDialog == null) {
            mRepeatLayout = mInflater.inflate(R.layout.dialog_layout_mute_period_repeat, null);
            ll_select_day = (LinearLayout) mRepeatLayout.findViewById(R.id.ll_select_day);
            cb_check_everyday = (CheckBox) mRepeatLayout.findViewById(R.id.cb_check_everyday);
            cb_check_workday = (CheckBox) mRepeatLayout.findViewById(R.id.cb_check_workday);
            cb_check_weekend = (CheckBox) mRepeatLayout.findViewById(R.id.cb_check_weekend);

            cb_check_everyday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkButton, boolean isChecked) {
                    // Checking or clearing the everyday box sets children 0 to 6 of the day row to
                    // match.
                    for (int i = 0; i < 7; i++) {
                        View view = ll_select_day.getChildAt(i);
                        if (view instanceof CheckBox) {
                            ((CheckBox) view).setChecked(isChecked);
                        }
                    }
                }
            });
            cb_check_workday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkButton, boolean isChecked) {
                    // The workday box drives only children 0 to 4. With a seven-child row, workday
                    // and weekend together cover the same boxes as everyday.
                    for (int i = 0; i < 5; i++) {
                        View view = ll_select_day.getChildAt(i);
                        if (view instanceof CheckBox) {
                            ((CheckBox) view).setChecked(isChecked);
                        }
                    }
                }
            });
            cb_check_weekend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkButton, boolean isChecked) {
                    // The weekend box drives every child from index 5 to the end of the row.
                    for (int i = 5; i < ll_select_day.getChildCount(); i++) {
                        View view = ll_select_day.getChildAt(i);
                        if (view instanceof CheckBox) {
                            ((CheckBox) view).setChecked(isChecked);
                        }
                    }
                }
            });

            mSimpleDialog = new SimpleDialogBuilder(mContext)
                    .setTitle(R.string.prompt)
                    .setPositiveButton(R.string.confirm, this)
                    .setNegativeButton(R.string.cancel, this)
                    .setContentView(mRepeatLayout)
                    .create();
        }
    }

    @Override
    public void handleData() {
        if (!isFromAdd) loadData();
    }

    private void loadData() {
        // Shows the stored values. The period is turned into display text by DateUtils.str2Week,
        // and handleSubmit converts it back with DateUtils.week2Str.
        tvSafeAreaName.setText(mSafeRegion.getSafeRegionName());
        tvSafeAreaStime.setText(getShortTime(mSafeRegion.getStartTime()));
        tvSafeAreaEtime.setText(getShortTime(mSafeRegion.getStopTime()));
        tvSafeAreaPeriod.setText(DateUtils.str2Week(mSafeRegion.getPeriod()));
    }

    /**
     * Cuts a full timestamp down to HH:mm; for example, a time part of 08:30:00 gives 08:30. Empty
     * input, or a string that does not match the full pattern, yields an empty string, which
     * showDialog treats as no prior time.
     */
    private String getShortTime(String fullTime) {
        String shortTime = "";
        if (StringUtils.isEmpty(fullTime)) {
            return shortTime;
        }
        try {
            Date date = mFullDateFormat.parse(fullTime);
            shortTime = mShortDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return shortTime;
    }

    /**
     * Opens a 24-hour picker seeded from the current HH:mm text. For example, 08:30 gives hour 8
     * from characters 0-1 and minute 30 from index 3 onward. Empty text seeds the picker with the
     * current clock time instead.
     */
    private void showDialog(View titleView, String srcTime) {
        int hour;
        int minute;
        if (!StringUtils.isEmpty(srcTime)) {
            hour = Integer.valueOf(srcTime.substring(0, 2));
            minute = Integer.valueOf(srcTime.substring(3));
        } else {
            Calendar calendar = Calendar.getInstance();
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }

        TimePickerDialog dialog = new TimePickerDialog(mContext, setting, hour, minute, true);
        dialog.setCustomTitle(titleView);
        // The dialog is its own positive listener, so the TimePickerDialog's built-in handling
        // reports the chosen time to setting. The negative button goes to this activity, whose
        // onClick only dismisses for that button.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.confirm), dialog);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.cancel), this);
        dialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // In period mode, a selection equal to the full everyday, workday or weekend list is
            // shown by its short label; otherwise the joined day names are shown. An empty
            // selection shows empty text after getRepeatWeeks warns the user.
            if (funcCode == 3) {
                String weeksStr = getRepeatWeeks();
                if (weeksStr.equals(getText(R.string.mute_period_week_everyday_full).toString()))
                    tvSafeAreaPeriod.setText(getText(R.string.mute_period_week_everyday));
                else if (weeksStr.equals(getText(R.string.mute_period_week_workday_full).toString()))
                    tvSafeAreaPeriod.setText(getText(R.string.mute_period_week_workday));
                else if (weeksStr.equals(getText(R.string.mute_period_week_weekend_full).toString()))
                    tvSafeAreaPeriod.setText(getText(R.string.mute_period_week_weekend));
                else tvSafeAreaPeriod.setText(weeksStr);
            } else if (funcCode == 4) {
                // In name mode the editor text is copied into the name view with no check here;
                // handleSubmit rejects an empty name.
                tvSafeAreaName.setText(et_safe_area_name.getText());
            }
        }
        dialog.dismiss();
    }

    /**
     * Joins the labels of checked day boxes in row order with the separator 、. For example,
     * checked A and B build A、B、, and the trailing separator is cut to give A、B.
     */
    private String getRepeatWeeks() {
        String result = "";
        for (int i = 0; i < ll_select_day.getChildCount(); i++) {
            View view = ll_select_day.getChildAt(i);
            if (view instanceof CheckBox) {
                CheckBox cb = (CheckBox) view;
                if (cb.isChecked()) {
                    result += cb.getText() + "、";
                }
            }
        }
        // When nothing is checked the result stays empty, so the user is warned and the caller
        // receives empty text.
        if (result.length() > 0) {
            result = result.substring(0, result.length() - 1);
        } else {
            mToast.toastMsg(R.string.not_null_week_period);
        }
        return result;
    }

    /**
     * Rebuilds the day checkboxes from the period view's text, the reverse of the mapping in
     * onClick(DialogInterface, int), so reopening the panel shows the current choice.
     */
    private void checkOut() {
        String repeatStr = tvSafeAreaPeriod.getText().toString();
        if (repeatStr.equals(getText(R.string.mute_period_week_everyday).toString())) {
            for (int i = 0; i < ll_select_day.getChildCount(); i++) {
                View view = ll_select_day.getChildAt(i);
                if (view instanceof CheckBox) {
                    ((CheckBox) view).setChecked(true);
                }
            }
        } else if (repeatStr.equals(getText(R.string.mute_period_week_workday).toString())) {
            for (int i = 0; i < ll_select_day.getChildCount(); i++) {
                View view = ll_select_day.getChildAt(i);
                if (view instanceof CheckBox) {
                    CheckBox itemCBView = (CheckBox) view;
                    // Workday means every child except indices 5 and 6, which are cleared.
                    if (i != 5 && i != 6)
                        itemCBView.setChecked(true);
                    else itemCBView.setChecked(false);
                }
            }
        } else if (repeatStr.equals(getText(R.string.mute_period_week_weekend).toString())) {
            for (int i = 0; i < ll_select_day.getChildCount(); i++) {
                View view = ll_select_day.getChildAt(i);
                if (view instanceof CheckBox) {
                    CheckBox itemCBView = (CheckBox) view;
                    // Weekend checks only indices 5 and 6 and clears all the others.
                    if (i != 5 && i != 6)
                        itemCBView.setChecked(false);
                    else itemCBView.setChecked(true);
                }
            }
        } else {
            // A custom list checks each box whose label appears anywhere in the text; for example,
            // text A、C checks the boxes labelled A and C.
            for (int i = 0; i < ll_select_day.getChildCount(); i++) {
                View view = ll_select_day.getChildAt(i);
                if (view instanceof CheckBox) {
                    CheckBox itemCBView = (CheckBox) view;
                    ((CheckBox) view).setChecked(repeatStr.contains(itemCBView.getText().toString()));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_ab_left_btn:
                finish();
                break;
            case R.id.rl_safe_area_name:
                funcCode = 4;
                // The editor is prefilled with the current name, and the shared dialog's content
                // is swapped to it because the period panel may have been shown last.
                et_safe_area_name.setText(tvSafeAreaName.getText());
                mSimpleDialog.setTitle(R.string.safe_area_name);
                mSimpleDialog.setContentView(mInputView);
                mSimpleDialog.show();
                break;
            case R.id.rl_safe_area_stime:
                funcCode = 1;
                mDialogTitleView = (TextView) mInflater.inflate(R.layout.layout_dialog_title, null);
                mDialogTitleView.setText(R.string.mute_period_start_time);
                showDialog(mDialogTitleView, tvSafeAreaStime.getText().toString());
                break;
            case R.id.rl_safe_area_etime:
                funcCode = 2;
                mDialogTitleView = (TextView) mInflater.inflate(R.layout.layout_dialog_title, null);
                mDialogTitleView.setText(R.string.mute_period_end_time);
                showDialog(mDialogTitleView, tvSafeAreaEtime.getText().toString());
                break;
            case R.id.rl_safe_area_period:
                funcCode = 3;
                if (mSimpleDialog != null) {
                    checkOut();
                    mSimpleDialog.setTitle(R.string.mute_period_repeat_dialog_title);
                    mSimpleDialog.setContentView(mRepeatLayout);
                    mSimpleDialog.show();
                }
                break;
            case R.id.btn_submit:
                handleSubmit();
                break;
            default:
                break;
        }
    }

    private void handleSubmit() {
        // Name and period must be non-empty. Start and end times are sent as shown and may be
        // empty.
        if (StringUtils.isEmpty(tvSafeAreaName.getText())) {
            mToast.toastMsg(R.string.not_null_safe_area_name);
        } else if (StringUtils.isEmpty(tvSafeAreaPeriod.getText())) {
            mToast.toastMsg(R.string.not_null_week_period);
        } else {

            int safeAreaId;
            // A new area is sent with id 0. An edited area sends its own id and reloads location,
            // address and radius from mSafeRegion by parsing its numeric strings.
            if (isFromAdd) {
                safeAreaId = 0;
            } else {
                safeAreaId = mSafeRegion.getSafeRegionID();
                mLat = Double.parseDouble(mSafeRegion.getLat());
                mLng = Double.parseDouble(mSafeRegion.getLon());
                mAddress = mSafeRegion.getAddress();
                mRadius = Integer.parseInt(mSafeRegion.getDefenseRadius());
            }

            String sTime = tvSafeAreaStime.getText().toString();
            String eTime = tvSafeAreaEtime.getText().toString();
            String safeAreaName = tvSafeAreaName.getText().toString();
            // The displayed period text, either a short label or joined names, is converted for
            // the request by DateUtils.week2Str.
            String period = DateUtils.week2Str(tvSafeAreaPeriod.getText().toString());

            ApiClient.submitSafeAreaInfo(mCurUser.getUserId(), mCurObject.getObjectId(), safeAreaId, safeAreaName,
                    sTime, eTime, period, mLat, mLng, mRadius, mAddress, new ApiClient.OnReqStartListener() {
                        @Override
                        public void onReqStart() {
                            mProgressDialog.setMessage(R.string.submit_waiting).show();
                        }
                    }, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            mProgressDialog.dismiss();
                            try {
                                // Success means only an error field equal to 0. Any other reply
                                // just closes the progress dialog and leaves the screen open.
                                if (response.has("error") && response.getInt("error") == 0) {
                                    if (isFromAdd)
                                        mToast.toastMsg(R.string.add_success);
                                    else
                                        mToast.toastMsg(R.string.modify_success);
                                    // Posts a tagged event to subscribers of update_efence_list
                                    // and finishes this screen. It then posts close_safe_area_add
                                    // for any subscriber to that tag.
                                    EventBus.getDefault().post(new EfenceInfo(), "update_efence_list");
                                    finish();
                                    EventBus.getDefault().post(new CloseActivityEvent(), "close_safe_area_add");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
        }
    }

    private TextView mDialogTitleView;
    private View mInputView;
    private EditText et_safe_area_name;

    private View mRepeatLayout;
    private CheckBox cb_check_everyday;
    private CheckBox cb_check_workday;
    private CheckBox cb_check_weekend;
    private LinearLayout ll_select_day;

    private SimpleDialog mSimpleDialog;
    /**
     * Tracks which edit is in progress: 1 start time, 2 end time, 3 repeat period, 4 name. It
     * holds -1 until a row is clicked.
     */
    private int funcCode = -1;
    /**
     * Receives the picked time and zero-pads both parts; for example, 9 and 5 become 09:05, the
     * HH:mm form that showDialog parses back.
     */
    TimePickerDialog.OnTimeSetListener setting = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            String hour = hourOfDay < 10 ? "0" + hourOfDay : hourOfDay + "";
            String m = minute < 10 ? "0" + minute : minute + "";
            String timeStr = hour + ":" + m;
            if (funcCode == 1) {
                tvSafeAreaStime.setText(timeStr);
            } else if (funcCode == 2) {
                tvSafeAreaEtime.setText(timeStr);
            }
        }
    };
}
