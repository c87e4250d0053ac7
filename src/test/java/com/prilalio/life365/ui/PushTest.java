/*
 * Delivers pushes as broadcasts carrying JPush extras to the application, then checks the alert
 * sound, the dialogs, where an opened notification leads, and the reload of the home list. Only
 * the action and the msgtype in the extras JSON change between pushes. ringing reads the private
 * sPlayer field of AppUtils by reflection, so it depends on that field's name.
 */
package com.prilalio.life365.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.prilalio.life365.AppTestCase;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.utils.AppUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * Pushes reach the app as the broadcast intents that push/JPushRecevier handles.
 */
public class PushTest extends AppTestCase {

    /**
     * Every push carries the same text, message id m1 and objectid 1; idle() lets the receivers
     * run before the test checks anything.
     */
    private static void push(String action, String msgType) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "小明发出了SOS求救")
                .putExtra(JPushInterface.EXTRA_ALERT, "小明发出了SOS求救")
                .putExtra(JPushInterface.EXTRA_MSG_ID, "m1")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"msgtype\":\"" + msgType + "\",\"objectid\":\"1\"}"));
        idle();
    }

    /** Whether AppUtils is playing an alert sound. */
    private static boolean ringing() throws Exception {
        // A non-null sPlayer is taken to mean a sound is playing.
        Field player = AppUtils.class.getDeclaredField("sPlayer");
        player.setAccessible(true);
        return player.get(null) != null;
    }

    private static String message(Dialog dialog) {
        // The dialog's content area has the message text as its first child.
        return ((TextView) ((ViewGroup) dialog.findViewById(R.id.rl_dialog_content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void theAppStartsThePushService() {
        Application app = RuntimeEnvironment.getApplication();
        // Stopping the push service and running onCreate again shows that app start turns it back
        // on.
        JPushInterface.stopPush(app);
        app.onCreate();
        assertFalse(JPushInterface.isPushStopped(app));
    }

    @Test
    public void anSosPushRingsAndShowsItsDialogUntilIgnored() throws Exception {
        // Msgtype 1000 is the SOS type here: it rings and shows the dialog.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "1000");
        assertTrue(ringing());
        ShowDialogActivity dialog = next(ShowDialogActivity.class);
        assertEquals("小明发出了SOS求救", message(ShadowDialog.getLatestDialog()));
        // Dismissing with the negative button stops the sound and finishes the dialog activity.
        click(ShadowDialog.getLatestDialog(), R.id.tv_btn_negtive);
        assertFalse(ringing());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void aMessageNotificationIsViewedInTheMessageBox() {
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "1");
        next(ShowDialogActivity.class);
        // For msgtype 1 the positive button leads to the message box.
        click(ShadowDialog.getLatestDialog(), R.id.tv_btn_positive);
        next(MsgBoxActivity.class);
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "1");
        next(MsgBoxActivity.class);
        // Opening the notification also records m1 as opened.
        assertEquals("m1", JPushInterface.getOpenedNotifications().get(0));
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "3");
        // An opened notification with msgtype 3 goes to the splash screen instead.
        next(SplashActivity.class);
    }

    @Test
    public void aPushThatChangesTheWearersReloadsTheHomeScreensList() throws Exception {
        MainActivity main = loggedIn(MainActivity.class);
        ApiClient.setListeners(null, response -> { }, null);
        // Links a second watch to 13800138000 straight through ApiClient, without the open home
        // screen learning of it.
        ApiClient.submitRelationship(1, "13800138000", "860000000000002", "爸爸", true);
        idle();
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "4");
        next(ShowDialogActivity.class);
        // After the msgtype 4 push the home screen shows two wearer avatars, so it reloaded its
        // list.
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.ll_avatar_list_wrapper)).getChildCount());
    }
}
