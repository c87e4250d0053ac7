/*
 * Invites a phone number as a family member of the current object, taking the number either from
 * typed input or from a picked contact. A contact with several numbers fills a radio-button
 * dialog, and its confirm copies the chosen number into the field and opens the invite confirm
 * dialog; the invite button opens that confirm dialog directly. Confirming sends the invite
 * request through ApiClient, with this activity as both start and response listener. On a zero
 * error code the activity either finishes at once or, when the SMS checkbox is ticked, sends a
 * text and waits for the send-result broadcast before finishing. The finish paths post an
 * update_load_family event so family lists reload.
 */
package com.prilalio.life365.ui;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.GlobalNetErrorHandler;
import com.prilalio.life365.bean.FamilyMemberLoadUpdateEvent;
import com.prilalio.life365.receiver.SMSCommandSendResultReceiver;
import com.prilalio.life365.ui.widget.EditTextView;
import com.prilalio.life365.ui.widget.MyToast;
import com.prilalio.life365.ui.widget.SimpleDialog;
import com.prilalio.life365.ui.widget.SimpleDialogBuilder;
import com.prilalio.life365.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class FamilyMemberInviteActivity extends BaseActivity implements ApiClient.OnReqStartListener,
		Response.Listener<JSONObject> {
	/**
	 * Action of the broadcast fired by the SMS send-result PendingIntent; the receiver filter
	 * built in initData uses the same string, so both must change together or send results stop
	 * arriving.
	 */
	public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION_NIMA";
	private SmsManager mSmsManager;
	private PendingIntent mSMSResultIntent;
	private SMSCommandSendResultReceiver mSMSReceiver;
	private IntentFilter mSMSResultFilter;
	private SimpleDialog mInviteAlertDialog;
	/**
	 * Content view of the invite confirm dialog; it owns the SMS checkbox that onResponse reads
	 * after the request returns.
	 */
	private View mInviteAlertView;
	private CheckBox cb_sms_notify;
	/**
	 * Holds one radio button per number of a picked contact and is rebuilt by handleAddContact on
	 * each pick.
	 */
	private RadioGroup mRadioGroupView;
	private EditTextView et_phone_num;
	private SimpleDialog mSimpleDialog;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_invite_member);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mSmsManager = SmsManager.getDefault();
		mSMSResultIntent = PendingIntent.getBroadcast(mContext, 0,
				new Intent(SENT_SMS_ACTION), 0);
		// The receiver toasts and finishes only once the send result arrives, so with SMS notify
		// on the screen stays open until the text is sent, and stays open after a failed send.
		mSMSReceiver = new SMSCommandSendResultReceiver() {

			@Override
			public void onSuccess() {
				mToast.toastMsg(R.string.fm_menu_invite_has_bean_sent);
				finish();
				EventBus.getDefault().post(new FamilyMemberLoadUpdateEvent(),"update_load_family");
			}

			@Override
			public void onFailed() {
				mToast.toastMsg(R.string.send_sms_failed);
			}
		};
		mSMSResultFilter = new IntentFilter(SENT_SMS_ACTION);
		// Registered here and unregistered in onDestroy, so the two calls pair over the activity's
		// lifetime.
		registerReceiver(mSMSReceiver, mSMSResultFilter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_invite_family_member)
				.toString(), 1, R.mipmap.ic_actionbar_back, -1);
		et_phone_num = (EditTextView) findViewById(R.id.et_phone_num);
		mInviteAlertView = mInflater.inflate(
				R.layout.layout_family_invite_alert_dialog, null);
		cb_sms_notify = (CheckBox) mInviteAlertView
				.findViewById(R.id.cb_sms_notify);
		mRadioGroupView = (RadioGroup) mInflater.inflate(
				R.layout.layout_dialog_radio_btn, null);
		mSimpleDialog = new SimpleDialogBuilder(mContext)
				.setTitle(R.string.fm_select_mobile_dialog_title)
				.setContentView(mRadioGroupView)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// With no button checked (NO_ID) the dialog just closes and the
								// phone field is left unchanged.
								if (mRadioGroupView.getCheckedRadioButtonId() != View.NO_ID) {
									et_phone_num
											.setText(((RadioButton) mRadioGroupView
													.findViewById(mRadioGroupView
															.getCheckedRadioButtonId()))
													.getText().toString());
									mInviteAlertDialog.show();
								}

							}
						}).create();

		mInviteAlertDialog = new SimpleDialogBuilder(mContext)
				.setTitle(R.string.prompt)
				.setContentView(mInviteAlertView)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The field is read at confirm time, so a number edited after
								// picking is the one invited.
								handleInvite();
							}
						}).create();
	}

	@Override
	public void handleData() {
	}

	/**
	 * Shared by the action-bar back button and the back key; it posts the reload event even when
	 * no invite was sent.
	 */
	private void exit() {
		finish();
        EventBus.getDefault().post(new FamilyMemberLoadUpdateEvent(), "update_load_family");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ab_left_btn:
			exit();
			break;

		case R.id.iv_pick_from_contacts:
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, PICK_CONTACT_RESULT);
			break;

		case R.id.tv_btn_invite:
			mInviteAlertDialog.show();
			break;
		}
	}

	/**
	 * Request code matched in onActivityResult to tell the contact pick apart from other results.
	 */
	private final int PICK_CONTACT_RESULT = 808;

	private void handleInvite() {
		String phoneNum = et_phone_num.getText().toString();
		inviteUserMember(phoneNum);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picked contact URI yields the name and contact id; the id then selects every phone
		// row with that CONTACT_ID, collected in cursor order and handed to handleAddContact.
		if (resultCode == RESULT_OK && requestCode == PICK_CONTACT_RESULT) {
			ContentResolver reContentResolver = mContext.getContentResolver();
			Cursor cursor = reContentResolver.query(data.getData(),
					new String[] { Phone.DISPLAY_NAME, Phone._ID }, null, null,
					null);
			if (cursor.moveToFirst()) {
				String contactName = cursor.getString(cursor
						.getColumnIndex(Phone.DISPLAY_NAME));
				String contactId = cursor.getString(cursor
						.getColumnIndex(Phone._ID));
				Cursor phoneNumCursor = reContentResolver.query(
						Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = "
								+ contactId, null, null);
				ArrayList<String> phoneNumArr = new ArrayList<String>();
				while (phoneNumCursor.moveToNext()) {
					phoneNumArr.add(phoneNumCursor
							.getString(phoneNumCursor
									.getColumnIndex(Phone.NUMBER)));
				}
				phoneNumCursor.close();
				handleAddContact(contactName, phoneNumArr);
			}
			cursor.close();
		}
	}

	private void handleAddContact(String contactName,
			ArrayList<String> phoneNumArr) {
		// No numbers gives a toast, exactly one goes straight into the field, and more than one
		// opens the selection dialog.
		if (phoneNumArr.size() == 0) {
			mToast.toastMsg(getText(R.string.no_find_mobile_phone_no));
		} else if (phoneNumArr.size() > 1) {
			// Clearing first drops buttons from an earlier pick; three numbers then become buttons
			// with ids 1001, 1002 and 1003, each shown after StringUtils filtering.
			mRadioGroupView.removeAllViews();
			int i = 1001;
			for (String phoneNum : phoneNumArr) {
				RadioButton btn = (RadioButton) mInflater.inflate(
						R.layout.layout_radiobtn, null);
				phoneNum = StringUtils
						.getFilteredPhoneNum(phoneNum);
				btn.setText(phoneNum);
				btn.setId(i);
				mRadioGroupView.addView(btn);
				i++;
			}
			mSimpleDialog.show();
		} else {
			et_phone_num.setText(StringUtils
					.getFilteredPhoneNum(phoneNumArr.get(0)));
					}
	}

	private void inviteUserMember(String phoneNum) {
		// The listeners are set on ApiClient before the request call, which passes none itself;
		// GlobalNetErrorHandler gets the progress dialog so it can handle network errors.
		ApiClient.setListeners(this, this, GlobalNetErrorHandler.getInstance(
				mContext, mCurUser, mProgressDialog));
		ApiClient.reqUserMemberInvite(mCurUser.getUserId(),
				mCurObject.getObjectId(), phoneNum);
	}

	@Override
	public void onReqStart() {
		// Shows the waiting message only if the dialog exists and is not already showing, so a
		// repeated start does not re-show it.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(getText(R.string.invite_waiting)
					.toString());
			mProgressDialog.show();
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		try {
			// A missing error key counts as failure; the server's reason text is shown when
			// present, otherwise the bad-network string.
			if (response.has("error") && response.getInt("error") == 0) {
				if (cb_sms_notify.isChecked()) {
					// The SMS goes to the number still in the field, not to anything returned by
					// the server.
					sendSMS(et_phone_num.getText().toString(),
							getString(R.string.family_invite_sms));
				} else {
					mToast.toastMsg(R.string.fm_menu_invite_has_bean_sent);
					finish();
					EventBus.getDefault().post(new FamilyMemberLoadUpdateEvent(),"update_load_family");
				}
			} else {
				MyToast.getInstance(mContext).toastMsg(
						response.has("reason") ? response.getString("reason")
								: getText(R.string.bad_network));
			}
		} catch (JSONException e) {
			// A malformed reply is only logged; the progress dialog is already dismissed and the
			// screen stays open.
			e.printStackTrace();
		}
	}

	private void sendSMS(String targetTel, String smsVal) {
		Log.d("targetTel", targetTel);
		Log.d("smsVal", smsVal);
		// No delivery intent is passed, so only the sent result reaches the receiver.
		mSmsManager.sendTextMessage(targetTel, null, smsVal, mSMSResultIntent,
				null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mSMSReceiver);
	}
}
