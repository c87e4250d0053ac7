/*
 * Edits one mute period (a start time, an end time and the weekdays it repeats on) and submits it
 * to the server. initData loads the MuteTime from saved state or from the arguments, and initViews
 * shows it in three labels and builds the repeat dialog once. The labels are the working state:
 * pickers and dialogs write into them, and handleSubmit reads them back and converts them with
 * DateUtils. funcCode records which row was tapped last, and the shared callbacks use it to decide
 * which label to update.
 */
package com.prilalio.life365.ui;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.Response;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.GlobalNetErrorHandler;
import com.prilalio.life365.bean.MGObject;
import com.prilalio.life365.bean.MuteTime;
import com.prilalio.life365.bean.User;
import com.prilalio.life365.ui.widget.RippleButton;
import com.prilalio.life365.ui.widget.SimpleDialog;
import com.prilalio.life365.ui.widget.SimpleDialogBuilder;
import com.prilalio.life365.utils.DateUtils;
import com.prilalio.life365.utils.StringUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the button listener of the repeat dialog and also the cancel listener of each
 * time picker, so one onClick(DialogInterface, int) serves both.
 */
public class MutePeriodDetailFragment extends BaseFragment implements DialogInterface.OnClickListener {

    private View mRootView;
    private RelativeLayout rl_mute_period_start_time, rl_mute_period_end_time, rl_mute_period_repeat;
    private RippleButton tv_btn_submit;
    private TextView tv_mute_period_start_time, tv_mute_period_end_time, tv_mute_period_repeat;
    /**
     * Stays null when neither the saved state nor the arguments carry "muteTimeItem". The labels
     * then start empty, and submit sends ID 0 as a new period.
     */
    private MuteTime mMuteTime;

    /**
     * Views of the repeat dialog, inflated once in initViews and kept for the whole life of
     * mSimpleDialog.
     */
    private View mRepeatLayout;
    private SimpleDialog mSimpleDialog;
    private CheckBox cb_check_everyday, cb_check_workday, cb_check_weekend;
    private LinearLayout ll_select_day;
    /**
     * Replaced on every time-row tap, so each picker gets its own title view.
     */
    private TextView mDialogTitleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_mute_period_detail, container, false);
        return mRootView;
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle data = getArguments();
        if (data != null) {
            setCurUser((User) data.getSerializable("curUser"));
            setCurObject((MGObject) data.getSerializable("curObj"));
        }

        // Saved state takes precedence over the arguments, so a recreated fragment keeps the item
        // it had instead of re-reading the launch arguments.
        if (savedInstanceState != null) {
            mMuteTime = (MuteTime) savedInstanceState.getSerializable("muteTimeItem");
        } else if (getArguments() != null) {
            mMuteTime = (MuteTime) getArguments().getSerializable("muteTimeItem");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the loaded item is saved. Label text changed by the pickers or the dialog is not
        // part of it.
        outState.putSerializable("muteTimeItem", mMuteTime);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initViews() {
        setupActionBar(getText(R.string.title_set_sim_mute_period).toString(), 2, R.mipmap.ic_actionbar_back, -1, -1, -1);

        rl_mute_period_start_time = (RelativeLayout) mRootView.findViewById(R.id.rl_mute_period_start_time);
        rl_mute_period_end_time = (RelativeLayout) mRootView.findViewById(R.id.rl_mute_period_end_time);
        rl_mute_period_repeat = (RelativeLayout) mRootView.findViewById(R.id.rl_mute_period_repeat);
        tv_btn_submit = (RippleButton) mRootView.findViewById(R.id.tv_btn_submit);

        tv_mute_period_start_time = (TextView) mRootView.findViewById(R.id.tv_mute_period_start_time);
        tv_mute_period_end_time = (TextView) mRootView.findViewById(R.id.tv_mute_period_end_time);
        tv_mute_period_repeat = (TextView) mRootView.findViewById(R.id.tv_mute_period_repeat);

        rl_mute_period_start_time.setOnClickListener(this);
        rl_mute_period_end_time.setOnClickListener(this);
        rl_mute_period_repeat.setOnClickListener(this);
        tv_btn_submit.setOnClickListener(this);

        // Labels are filled only when an item exists. DateUtils converts the stored start, end and
        // period values into display text.
        if (mMuteTime != null) {
            tv_mute_period_start_time.setText(DateUtils.str2Time(mMuteTime.getStartTime()));
            tv_mute_period_end_time.setText(DateUtils.str2Time(mMuteTime.getEndTime()));
            tv_mute_period_repeat.setText(DateUtils.str2Week(mMuteTime.getPeriod()));
        }

        // The dialog and its checkbox wiring are built only if none exists yet, so the listeners
        // are attached just once.
        if (mSimpleDialog == null) {
            mRepeatLayout = mInflater.inflate(R.layout.dialog_layout_mute_period_repeat, null);
            ll_select_day = (LinearLayout) mRepeatLayout.findViewById(R.id.ll_select_day);
            cb_check_everyday = (CheckBox) mRepeatLayout.findViewById(R.id.cb_check_everyday);
            cb_check_workday = (CheckBox) mRepeatLayout.findViewById(R.id.cb_check_workday);
            cb_check_weekend = (CheckBox) mRepeatLayout.findViewById(R.id.cb_check_weekend);

            cb_check_everyday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkButton, boolean checked) {
                    // Indices 0 to 6 of ll_select_day are treated as the seven day boxes.
                    // getChildAt gives null past the end and instanceof rejects null, so a shorter
                    // row is tolerated. Unchecking this box clears all days.
                    for (int i = 0; i < 7; i++) {
                        View view = ll_select_day.getChildAt(i);
                        if (view instanceof CheckBox) {
                            ((CheckBox) view).setChecked(checked);
                        }
                    }
                }
            });

            cb_check_workday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkButton, boolean checked) {
                    // Indices 0 to 4 are the workdays. Unchecking the box clears those five even
                    // when they were picked one by one.
                    for (int i = 0; i < 5; i++) {
                        View view = ll_select_day.getChildAt(i);
                        if (view instanceof CheckBox) {
                            ((CheckBox) view).setChecked(checked);
                        }
                    }
                }
            });

            cb_check_weekend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkButton, boolean checked) {
                    // Index 5 to the last child are the weekend days, the same positions that
                    // checkOut treats as weekend.
                    for (int i = 5; i < ll_select_day.getChildCount(); i++) {
                        View view = ll_select_day.getChildAt(i);
                        if (view instanceof CheckBox) {
                            ((CheckBox) view).setChecked(checked);
                        }
                    }
                }
            });

            // Both buttons go to onClick(DialogInterface, int), which acts only on the positive
            // button while funcCode is 3.
            mSimpleDialog = new SimpleDialogBuilder(mContext)
                    .setTitle(R.string.prompt)
                    .setPositiveButton(R.string.confirm, this)
                    .setNegativeButton(R.string.cancel, this)
                    .setContentView(mRepeatLayout)
                    .create();
        }
    }

    @Override
    protected void handleData() {
    }

    /**
     * 1 means start time, 2 end time, 3 repeat; -1 means nothing has been tapped yet.
     */
    private int funcCode = -1;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_mute_period_start_time://设置开始时间
                funcCode = 1;
                // A new title view is inflated each time because a View can have only one parent,
                // and an earlier dialog may still hold the previous one.
                mDialogTitleView = (TextView) mInflater.inflate(R.layout.layout_dialog_title, null);
                mDialogTitleView.setText(R.string.mute_period_start_time);
                // The current label text is passed so the picker opens at the time already shown,
                // or at the current time if the label is empty.
                showDialog(mDialogTitleView, tv_mute_period_start_time.getText().toString());
                break;
            case R.id.rl_mute_period_end_time://设置结束时间
                funcCode = 2;
                mDialogTitleView = (TextView) mInflater.inflate(R.layout.layout_dialog_title, null);
                mDialogTitleView.setText(R.string.mute_period_end_time);
                showDialog(mDialogTitleView, tv_mute_period_end_time.getText().toString());
                break;
            case R.id.rl_mute_period_repeat://设置重复 ,弹出一个自定义点操作对话框
                funcCode = 3;
                if (mSimpleDialog != null) {
                    // Boxes are synced from the label only when editing. For a new period they
                    // keep whatever the dialog last held.
                    if (mMuteTime != null)
                        checkOut();
                    mSimpleDialog.setTitle(R.string.mute_period_repeat_dialog_title);
                    mSimpleDialog.show();
                }
                break;

            case R.id.tv_btn_submit://提交到服务器的操作
                handleSubmit();
                break;
        }
    }

    /**
     * 首先选中dialog中的选项框
     */
    private void checkOut() {
        // Box states come from the repeat label, not from mMuteTime, so they follow edits not yet
        // submitted. The three shortcut words map to fixed index sets, and any other text is read
        // as a list of day names.
        String repeatStr = tv_mute_period_repeat.getText().toString();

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
                    // Indices 5 and 6 are the weekend boxes here, and all others count as
                    // workdays.
                    if (i == 5 || i == 6) {
                        itemCBView.setChecked(false);
                    } else {
                        itemCBView.setChecked(true);
                    }
                }
            }
        } else if (repeatStr.equals(getText(R.string.mute_period_week_weekend).toString())) {
            for (int i = 0; i < ll_select_day.getChildCount(); i++) {
                View view = ll_select_day.getChildAt(i);
                if (view instanceof CheckBox) {
                    CheckBox itemCBView = (CheckBox) view;
                    if (i == 5 || i == 6) {
                        itemCBView.setChecked(true);
                    } else {
                        itemCBView.setChecked(false);
                    }

                }
            }
        } else {
            for (int i = 0; i < ll_select_day.getChildCount(); i++) {
                View view = ll_select_day.getChildAt(i);
                if (view instanceof CheckBox) {
                    CheckBox itemCBView = (CheckBox) view;
                    // This is a substring test. For a label "A、C", box "A" and box "C" are checked
                    // and every other box is cleared.
                    if (repeatStr.contains(itemCBView.getText().toString())) {
                        ((CheckBox) view).setChecked(true);
                    } else {
                        ((CheckBox) view).setChecked(false);
                    }

                }
            }
        }

    }

    /**
     * Server ID of the period being submitted. 0 is sent for a new one.
     */
    private int mMuteid = 0;

    /**
     * 提交数据到服务器的逻辑方法
     */
    private void handleSubmit() {
        // Fields are checked in order: start, end, then repeat. Only the first empty one is
        // reported, and nothing is sent.
        if (StringUtils.isEmpty(tv_mute_period_start_time.getText())) {
            mToast.toastMsg(getText(R.string.mute_period_start_time_tips));
        } else if (StringUtils.isEmpty(tv_mute_period_end_time.getText())) {
            mToast.toastMsg(getText(R.string.mute_period_end_time_tips));
        } else if (StringUtils.isEmpty(tv_mute_period_repeat.getText())) {
            mToast.toastMsg(getText(R.string.not_null_week_period));
        } else {
            // MuteID must be numeric, or Integer.valueOf throws NumberFormatException. A new period is
            // sent with 0, also when this fragment edited another period before.
            mMuteid = 0;
            if (mMuteTime != null) {
                mMuteid = Integer.valueOf(mMuteTime.getMuteID());//获取当前静音时间item的ID，用于修改时向服务器提交修改的API
            }
            // Display labels are converted back to server values and joined as "start,end,period"
            // into the command string.
            String startTimeStrtoTag = DateUtils.time2Str(tv_mute_period_start_time.getText().toString());
            String endTimeStrtoTag = DateUtils.time2Str(tv_mute_period_end_time.getText().toString());
            String perioWeekStrtoTag = DateUtils.week2Str(tv_mute_period_repeat.getText().toString());
            mMutePeriodCMDVal = startTimeStrtoTag + "," + endTimeStrtoTag + "," + perioWeekStrtoTag;
            // The object ID is sent as a string. The progress dialog opens on start and closes in
            // onResponse, and network errors go to GlobalNetErrorHandler, which is given the same
            // dialog.
            ApiClient.submitMutePeriod("" + mCurObject.getObjectId(), mMuteid, mMutePeriodCMDVal,
                    new ApiClient.OnReqStartListener() {
                        @Override
                        public void onReqStart() {
                            mProgressDialog.setMessage(getText(R.string.submit_waiting).toString()).show();
                        }
                    }, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            mProgressDialog.dismiss();
                            try {
                                // A missing "error" key counts as failure. Only error 0 closes the
                                // host activity, through a cast of mContext to MutePeriodActivity.
                                if (response.has("error") && response.getInt("error") == 0) {
                                    ((MutePeriodActivity) mContext).exit();
                                } else {
                                    // The server's "reason" is shown if present; otherwise the
                                    // generic bad-network text is shown.
                                    mToast.toastMsg(response.has("reason") ? response.getString("reason") : getText(R.string.bad_network));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    },GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
        }
    }


    private void showDialog(View titleView, String srcTime) {
        int hour;
        int minute;

        if (!StringUtils.isEmpty(srcTime)) {
            // Expects "HH:MM" with a colon at index 2. For "07:45", substring(0,2) gives 7 and
            // substring(3) gives 45. Any other shape throws NumberFormatException.
            hour = Integer.valueOf(srcTime.substring(0, 2));
            minute = Integer.valueOf(srcTime.substring(3));
        } else {
            Calendar calendar = Calendar.getInstance();
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }

        // The final true selects 24-hour mode, which matches the 0 to 23 hours that onTimeSet
        // writes.
        TimePickerDialog timePickerDialog = new TimePickerDialog(mContext, setting, hour,
                minute, true);
        timePickerDialog.setCustomTitle(titleView);
        // The positive button uses the dialog itself as its listener, so TimePickerDialog's own
        // handling calls onTimeSet.
        timePickerDialog.setButton(TimePickerDialog.BUTTON_POSITIVE, getText(R.string.confirm),
                timePickerDialog);
        // Cancel goes to this fragment. Since which is not positive, that only dismisses the
        // picker.
        timePickerDialog.setButton(TimePickerDialog.BUTTON_NEGATIVE, getText(R.string.cancel), this);

        timePickerDialog.show();
    }


    /**
     * 重复周期选择弹出框的回调方法
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only a positive click with funcCode 3 changes anything. Every path ends by dismissing
        // the dialog that was clicked.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE://确定按钮的回调事件
                if (funcCode == 3) {
                    // A full weekday list that matches the everyday, workday or weekend resource
                    // is shown as the short word. If no box is checked the result is "", which
                    // empties the label, and submit is then blocked.
                    String weeksStr = getRepeatWeeks();
                    if (weeksStr.equals(getText(R.string.mute_period_week_everyday_full).toString())) {
                        tv_mute_period_repeat.setText(getText(R.string.mute_period_week_everyday));
                    } else if (weeksStr.equals(getText(R.string.mute_period_week_workday_full).toString())) {
                        tv_mute_period_repeat.setText(getText(R.string.mute_period_week_workday));
                    } else if (weeksStr.equals(getText(R.string.mute_period_week_weekend_full).toString())) {
                        tv_mute_period_repeat.setText(getText(R.string.mute_period_week_weekend));
                    } else {
                        tv_mute_period_repeat.setText(weeksStr);
                    }
                }
                break;
        }
        dialog.dismiss();
    }

    private String getRepeatWeeks() {
        String result = "";
        // Checked box texts are joined in child order. With boxes A and B checked, the loop builds
        // "A、B、", and the trailing separator is cut, giving "A、B".
        for (int i = 0; i < ll_select_day.getChildCount(); i++) {
            View view = ll_select_day.getChildAt(i);
            if (view instanceof CheckBox) {
                CheckBox cb = (CheckBox) view;
                if (cb.isChecked()) {
                    result += cb.getText() + "、";
                }
            }
        }
        if (result.length() > 0) {
            result = result.substring(0, result.length() - 1);
        } else {
            mToast.toastMsg(R.string.not_null_week_period);
        }
        return result;
    }

    /**
     * Last command string built by handleSubmit.
     */
    private String mMutePeriodCMDVal = "";

    TimePickerDialog.OnTimeSetListener setting = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            // Single digits are zero-padded. Hour 9 and minute 5 give "09:05", the same shape that
            // showDialog parses back.
            String hourStr = (hour < 10 ? ("0" + hour) : hour) + "";
            String minuteStr = (minute < 10 ? ("0" + minute) : minute) + "";
            String timeStr = hourStr + ":" + minuteStr;
            // funcCode selects the label. Any other value drops the picked time.
            if (funcCode == 1) {//开始时间设置
                tv_mute_period_start_time.setText(timeStr);
            } else if (funcCode == 2) {//结束时间设置
                tv_mute_period_end_time.setText(timeStr);
            }
        }
    };

}
