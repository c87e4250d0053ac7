/*
 * Handles JPush broadcasts by switching on the intent action: registration and unregistration IDs
 * and rich-push callbacks are only logged. Custom messages and received notifications share one
 * path that reads the text, takes "msgtype" from the JSON extras and, per type, plays a sound,
 * opens ShowDialogActivity and may post a list-refresh event. A tapped notification calls
 * AppUtils.stopPlay, opens either the message box or the splash screen, and then reports the open
 * to JPush with the message ID. The fields hold the title, text and extras of the broadcast being
 * handled.
 */
package com.prilalio.life365.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.prilalio.life365.bean.UserObjListUpdateEvent;
import com.prilalio.life365.ui.MsgBoxActivity;
import com.prilalio.life365.ui.ShowDialogActivity;
import com.prilalio.life365.ui.SplashActivity;
import com.prilalio.life365.utils.AppUtils;
import com.prilalio.life365.utils.SettingsPref;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class JPushRecevier extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";
    private String extras;
    /**
     * Body passed to ShowDialogActivity; it comes from EXTRA_MESSAGE for custom messages and from
     * EXTRA_ALERT for notifications.
     */
    private String message;
    private SimpleDateFormat sdf;
    /**
     * Filled from EXTRA_TITLE or EXTRA_NOTIFICATION_TITLE, depending on the action.
     */
    private String titile;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every branch reads its values from this one extras bundle.
        Bundle bundle = intent.getExtras();
        // The registration ID is only logged; this receiver does nothing else with it.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "接收UnRegistration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "接收到推送的自定义消息");
            if (bundle != null) {
                titile = bundle.getString(JPushInterface.EXTRA_TITLE);
                message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                Log.d("jpush_extras", extras);
                // Both default to empty strings, so a missing key or unparseable extras leaves
                // msgType as "", which matches none of the branches below; the broadcast then
                // produces no sound, dialog or event.
                String msgType = "";
                String objectId = "";
                try {
                    // extras is read as a JSON object such as {"msgtype":"4"}. The has() guards
                    // keep absent keys from throwing, and getString returns the value as text even
                    // when it was sent as a number.
                    JSONObject extrasJson = new JSONObject(extras);
                    if (extrasJson.has("msgtype")) {
                        msgType = extrasJson.getString("msgtype");
                    }
                    if (extrasJson.has("objectid")) {
                        objectId = extrasJson.getString("objectid");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Type "1000" plays the SOS sound only when the SOS switch is on for the currently
                // logged-in user, but the dialog opens regardless of that setting.
                if (msgType.equals("1000")) {
                    if (SettingsPref.getInstance().isSOSSwitchOn(SettingsPref.getInstance().getCurLoginedUserId())) {
                        AppUtils.ringSOS(context);
                    }
                    // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an
                    // Activity. ShowDialogActivity receives the text as "msgContent" and the type
                    // as "msgType".
                    Intent msBoxIntent = new Intent(context, ShowDialogActivity.class);
                    msBoxIntent.putExtra("msgContent", message)
                            .putExtra("msgType", msgType)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(msBoxIntent);
                } else if (msgType.equals("2")) {
                    AppUtils.ringNotifier(context);
                    Intent msBoxIntent = new Intent(context, ShowDialogActivity.class);
                    msBoxIntent.putExtra("msgContent", message)
                            .putExtra("msgType", msgType)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(msBoxIntent);
                    EventBus.getDefault().post(new UserObjListUpdateEvent(), "update_user_obj_list");
                } else if (msgType.equals("3")) {
                    AppUtils.ringNotifier(context);
                    Intent msBoxIntent = new Intent(context, ShowDialogActivity.class);
                    msBoxIntent.putExtra("msgContent", message)
                            .putExtra("msgType", msgType)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(msBoxIntent);
                } else if (msgType.equals("4")) {
                    AppUtils.ringNotifier(context);
                    Intent msBoxIntent = new Intent(context, ShowDialogActivity.class);
                    msBoxIntent.putExtra("msgContent", message)
                            .putExtra("msgType", msgType)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(msBoxIntent);
                    EventBus.getDefault().post(new UserObjListUpdateEvent(), "update_user_obj_list");
                } else if (msgType.equals("5")) {
                    AppUtils.ringNotifier(context);
                    Intent msBoxIntent = new Intent(context, ShowDialogActivity.class);
                    msBoxIntent.putExtra("msgContent", message)
                            .putExtra("msgType", msgType)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(msBoxIntent);
                    EventBus.getDefault().post(new UserObjListUpdateEvent(), "update_user_obj_list");
                } else if (msgType.equals("6")) {
                    AppUtils.ringNotifier(context);
                    Intent msBoxIntent = new Intent(context, ShowDialogActivity.class);
                    msBoxIntent.putExtra("msgContent", message)
                            .putExtra("msgType", msgType)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(msBoxIntent);
                    EventBus.getDefault().post(new UserObjListUpdateEvent(), "update_user_obj_list");
                }
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "接收到推送的通知");
            if (bundle != null) {
                titile = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
                message = bundle.getString(JPushInterface.EXTRA_ALERT);
                extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                Log.d("jpush_extras", extras);
                String msgType = "";
                String objectId = "";
                try {
                    JSONObject extrasJson = new JSONObject(extras);
                    if (extrasJson.has("msgtype")) {
                        msgType = extrasJson.getString("msgtype");
                    }
                    if (extrasJson.has("objectid")) {
                        objectId = extrasJson.getString("objectid");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (msgType.equals("1000")) {
                    if (SettingsPref.getInstance().isSOSSwitchOn(SettingsPref.getInstance().getCurLoginedUserId())) {
                        AppUtils.ringSOS(context);
                    }
                    Intent msBoxIntent = new Intent(context, ShowDialogActivity.class);
                    msBoxIntent.putExtra("msgContent", message)
                            .putExtra("msgType", msgType)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(msBoxIntent);
                } else if (msgType.equals("1")) {
                    AppUtils.ringNotifier(context);
                    Intent msBoxIntent = new Intent(context, ShowDialogActivity.class);
                    msBoxIntent.putExtra("msgContent", message)
                            .putExtra("msgType", msgType)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(msBoxIntent);
                } else if (msgType.equals("2")) {
                    AppUtils.ringNotifier(context);
                    Intent msBoxIntent = new Intent(context, ShowDialogActivity.class);
                    msBoxIntent.putExtra("msgContent", message)
                            .putExtra("msgType", msgType)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(msBoxIntent);
                    EventBus.getDefault().post(new UserObjListUpdateEvent(), "update_user_obj_list");
                } else if (msgType.equals("3")) {
                    AppUtils.ringNotifier(context);
                    Intent msBoxIntent = new Intent(context, ShowDialogActivity.class);
                    msBoxIntent.putExtra("msgContent", message)
                            .putExtra("msgType", msgType)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(msBoxIntent);
                } else if (msgType.equals("4")) {
                    AppUtils.ringNotifier(context);
                    Intent msBoxIntent = new Intent(context, ShowDialogActivity.class);
                    msBoxIntent.putExtra("msgContent", message)
                            .putExtra("msgType", msgType)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(msBoxIntent);
                    EventBus.getDefault().post(new UserObjListUpdateEvent(), "update_user_obj_list");
                } else if (msgType.equals("5")) {
                    AppUtils.ringNotifier(context);
                    Intent msBoxIntent = new Intent(context, ShowDialogActivity.class);
                    msBoxIntent.putExtra("msgContent", message)
                            .putExtra("msgType", msgType)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(msBoxIntent);
                    EventBus.getDefault().post(new UserObjListUpdateEvent(), "update_user_obj_list");
                } else if (msgType.equals("6")) {
                    AppUtils.ringNotifier(context);
                    Intent msBoxIntent = new Intent(context, ShowDialogActivity.class);
                    msBoxIntent.putExtra("msgContent", message)
                            .putExtra("msgType", msgType)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(msBoxIntent);
                    EventBus.getDefault().post(new UserObjListUpdateEvent(), "update_user_obj_list");
                }
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "用户点击打开了通知");
            extras = bundle.getString("cn.jpush.android.EXTRA");
            Log.d("jpush_extras", extras);
            String msgType = "";
            String objectId = "";
            try {
                JSONObject extrasJson = new JSONObject(extras);
                if (extrasJson.has("msgtype")) {
                    msgType = extrasJson.getString("msgtype");
                }
                if (extrasJson.has("objectid")) {
                    objectId = extrasJson.getString("objectid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs for every tapped notification, whatever its type, before any screen is opened.
            AppUtils.stopPlay();
            // Type "1" opens the message list directly. Every other type, including the empty one
            // left by bad extras, starts at SplashActivity.
            if (msgType.equals("1")) {
                Intent msBoxIntent = new Intent(context, MsgBoxActivity.class);// 消息列表界面
                msBoxIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(msBoxIntent);
            } else {
                context.startActivity(new Intent(context, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

            // The open is reported after navigation, using the message ID from the same bundle, so
            // JPush records the click.
            JPushInterface.reportNotificationOpened(context,
                    bundle.getString(JPushInterface.EXTRA_MSG_ID));
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }
}
