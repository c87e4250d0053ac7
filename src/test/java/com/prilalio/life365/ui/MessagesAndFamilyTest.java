/*
 * Drives the message box, the notifier settings, the family member list and the invite screens,
 * checking both the views and the data read back through ApiClient. The two static helpers call
 * ApiClient directly: askToFollow files a follow request as a second user, and familySize counts
 * the members of a wearer. Each ApiClient call is followed by idle() before its result is read,
 * because the callbacks run only once queued work is drained. Contacts answers contact queries
 * only for the last test, which registers it before opening the invite screen.
 */
package com.prilalio.life365.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.prilalio.life365.AppTestCase;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.ui.widget.SwitchButton;
import com.prilalio.life365.utils.SettingsPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The message box and its settings, the family members of a wearer and inviting new ones.
 */
public class MessagesAndFamilyTest extends AppTestCase {

    /**
     * IMEI of the watch that askToFollow asks to follow.
     */
    private static final String IMEI = "860000000000001";

    /** The user 13500135000 asks to follow the watch of 小明. */
    private static void askToFollow() throws Exception {
        // Installs ApiClient listeners with an empty response handler before any request is made
        // here.
        ApiClient.setListeners(null, response -> { }, null);
        // Logs in as the requesting user, and the callback stores that user's AuthToken so the
        // follow request below is sent as this user.
        ApiClient.loginInternel("13500135000", "123456", null, response -> {
            try {
                ApiClient.setToken(response.getJSONObject("result").getString("AuthToken"));
            } catch (org.json.JSONException e) {
                // A missing field fails the test here instead of letting it continue without a
                // token.
                throw new AssertionError(e);
            }
        }, null);
        // The token must be set before submitRelationship runs, so the login response is drained
        // first.
        idle();
        // Files the follow request for IMEI under the label 奶奶;
        // theAdminApprovesAFollowRequestFromTheMessageBox expects it as the newest message.
        ApiClient.submitRelationship(3, "13500135000", IMEI, "奶奶", false);
        idle();
    }

    /**
     * The one-element array lets the callback hand back a count that is returned after idle(); if
     * no response arrives the result stays 0.
     */
    private static int familySize(int objectId) throws Exception {
        final int[] size = new int[1];
        ApiClient.getFamilyMembers(objectId, null, response -> {
            try {
                size[0] = response.getJSONObject("result").getJSONArray("members").length();
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
        }, null);
        idle();
        return size[0];
    }

    @Test
    public void messagesShowNewestFirstAndASwipedOneStaysDeleted() throws Exception {
        MsgBoxActivity box = loggedIn(MsgBoxActivity.class);
        ListView list = (ListView) box.findViewById(R.id.swipe_menu_listView);
        // Three messages are expected, newest first: the SOS alert above the low-battery one.
        assertEquals(3, list.getCount());
        assertEquals("小明发出了SOS求救", text(row(list, 0), R.id.tv_msg_title));
        assertEquals("手表电量低", text(row(list, 1), R.id.tv_msg_title));
        // Uses the first swipe-menu action on the first row, which the count check shows removes
        // it.
        swipeMenu(list, 0, 0);
        assertEquals(2, list.getCount());
        box.finish();
        // A fresh screen still showing two rows, with the low-battery message on top, shows the
        // deletion was saved and not only dropped from the list.
        box = start(MsgBoxActivity.class, new Intent());
        list = (ListView) box.findViewById(R.id.swipe_menu_listView);
        assertEquals(2, list.getCount());
        assertEquals("手表电量低", text(row(list, 0), R.id.tv_msg_title));
    }

    @Test
    public void theAdminApprovesAFollowRequestFromTheMessageBox() throws Exception {
        // Runs before the box opens so the request is among the loaded messages.
        askToFollow();
        MsgBoxActivity box = loggedIn(MsgBoxActivity.class);
        ListView list = (ListView) box.findViewById(R.id.swipe_menu_listView);
        View request = row(list, 0);
        assertEquals("申请关注小明", text(request, R.id.tv_msg_title));
        // A pending request shows its agree and reject controls.
        assertEquals(View.VISIBLE, request.findViewById(R.id.ll_msg_operation).getVisibility());
        request.findViewById(R.id.iv_agree).performClick();
        idle();
        // After approval the controls are hidden and a status icon is shown in their place.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_msg_operation_status).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ll_msg_operation).getVisibility());
        // Reads the family of wearer 1 through ApiClient, so the check covers stored data and not
        // only the row's state.
        assertEquals(3, familySize(1));
    }

    @Test
    public void doNotDisturbAndTheSosRingAreReadFromAndSentToTheServer() throws Exception {
        MsgNotifierSettingsActivity settings = loggedIn(MsgNotifierSettingsActivity.class);
        // Starting states: do-not-disturb off and the forced SOS ring on.
        assertEquals(false, ((SwitchButton) settings.findViewById(R.id.sb_do_not_disturb)).isSwitchOn());
        assertEquals(true, ((SwitchButton) settings.findViewById(R.id.sb_notifier_sos_force_ring)).isSwitchOn());
        // Each click toggles its setting through the row container rather than the switch itself.
        click(settings, R.id.rl_notifier_do_not_disturb);
        click(settings, R.id.rl_notifier_sos_force_ring);
        // Do-not-disturb is also kept locally in SettingsPref.
        assertTrue(SettingsPref.getInstance().isDoNoDisturb());
        settings.finish();
        // Reopening the screen must show both flipped values, showing they were saved and read
        // back.
        settings = start(MsgNotifierSettingsActivity.class, new Intent());
        assertEquals(true, ((SwitchButton) settings.findViewById(R.id.sb_do_not_disturb)).isSwitchOn());
        assertEquals(false, ((SwitchButton) settings.findViewById(R.id.sb_notifier_sos_force_ring)).isSwitchOn());
    }

    @Test
    public void familyMembersAreListedCalledAndGivenAnSosLevel() throws Exception {
        FamilyMemberActivity family = loggedIn(FamilyMemberActivity.class);
        ListView list = (ListView) family.findViewById(R.id.swipe_menu_listView);
        assertEquals(3, list.getCount());
        assertEquals("妈妈", text(row(list, 1), R.id.tv_relationship));
        // The third row is an invitee, so it shows 未注册 in place of a relationship.
        assertEquals("未注册", text(row(list, 2), R.id.tv_relationship));
        list.performItemClick(row(list, 1), 1, 1);
        Dialog menu = ShadowDialog.getLatestDialog();
        // The member in row 1 is already an emergency contact, so the menu offers to cancel that
        // role.
        assertEquals("取消紧急联系人", text(menu.getWindow().getDecorView(), R.id.tv_fm_menu_sos));
        click(menu, R.id.tv_fm_menu_call);
        // The call entry starts an activity whose data is a tel: URI with the member's number.
        assertEquals("tel:13700137000", shadowOf(family).getNextStartedActivity().getData().toString());
        list.performItemClick(row(list, 1), 1, 1);
        click(ShadowDialog.getLatestDialog(), R.id.tv_fm_menu_sos);
        // The first SOS click cancels the role, hiding the SOS icon.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_sos).getVisibility());
        list.performItemClick(row(list, 1), 1, 1);
        click(ShadowDialog.getLatestDialog(), R.id.tv_fm_menu_sos);
        // Clicked again, the SOS entry opens a level choice, and picking tv_fm_menu_sos3 restores
        // the role and the icon.
        click(ShadowDialog.getLatestDialog(), R.id.tv_fm_menu_sos3);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iv_sos).getVisibility());
    }

    @Test
    public void theAdminHandsOverTheRoleAndLosesTheInviteButton() throws Exception {
        FamilyMemberActivity family = loggedIn(FamilyMemberActivity.class);
        ListView list = (ListView) family.findViewById(R.id.swipe_menu_listView);
        list.performItemClick(row(list, 1), 1, 1);
        // Hands the admin role to the member in row 1.
        click(ShadowDialog.getLatestDialog(), R.id.tv_fm_menu_admin);
        assertEquals("管理员已转让", ShadowToast.getTextOfLatestToast());
        // The current user is no longer admin, so the invite button is hidden.
        assertEquals(View.GONE, family.findViewById(R.id.iv_ab_right_btn).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iv_admin).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_admin).getVisibility());
    }

    @Test
    public void aMemberAndAnInviteeAreRemoved() throws Exception {
        FamilyMemberActivity family = loggedIn(FamilyMemberActivity.class);
        ListView list = (ListView) family.findViewById(R.id.swipe_menu_listView);
        // Row 1 is removed twice: first the member, then the invitee that moves up into row 1,
        // each after a confirm dialog, so the count goes 3, 2, 1.
        for (int removed = 1; removed <= 2; removed++) {
            list.performItemClick(row(list, 1), 1, 1);
            click(ShadowDialog.getLatestDialog(), R.id.tv_fm_menu_remove);
            click(ShadowDialog.getLatestDialog(), R.id.tv_btn_positive);
            assertEquals(3 - removed, list.getCount());
        }
        // Only one member remains for wearer 1 when read through ApiClient.
        assertEquals(1, familySize(1));
    }

    @Test
    public void anInvitationIsSentWithItsSmsAndTheFamilyListShowsTheInvitee() throws Exception {
        FamilyMemberActivity family = loggedIn(FamilyMemberActivity.class);
        click(family, R.id.iv_ab_right_btn);
        FamilyMemberInviteActivity invite = next(FamilyMemberInviteActivity.class);
        // With the number field empty, confirming the invite shows the format error.
        click(invite, R.id.tv_btn_invite);
        click(ShadowDialog.getLatestDialog(), R.id.tv_btn_positive);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        type(invite, R.id.et_phone_num, "13300133000");
        click(invite, R.id.tv_btn_invite);
        click(ShadowDialog.getLatestDialog(), R.id.tv_btn_positive);
        // The SMS params hold the sent PendingIntent, which reports the send result back to the
        // app.
        PendingIntent sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent();
        assertEquals("13300133000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        // Fires the sent intent with RESULT_OK; the success toast and the finishing screen are
        // checked after this.
        sent.send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
        idle();
        assertEquals("邀请已发送", ShadowToast.getTextOfLatestToast());
        assertTrue(invite.isFinishing());
        // The family screen that opened the invite now lists four rows, the invitee included.
        assertEquals(4, ((ListView) family.findViewById(R.id.swipe_menu_listView)).getCount());
    }

    /** The device's contacts, holding one contact with two phone numbers. */
    public static class Contacts extends DeviceProvider {
        /**
         * Queries on the phone content URI get two numbers; every other query gets one contact
         * with display name 外婆 and id 7.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                // Numbers carry a country code, spaces and dashes; the screen is expected to show
                // "+86 133-0013-3000" as 13300133000 and "137 0013 7001" as 13700137001.
                phones.addRow(new Object[]{"+86 133-0013-3000"});
                phones.addRow(new Object[]{"137 0013 7001"});
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone._ID});
            contact.addRow(new Object[]{"外婆", "7"});
            return contact;
        }

    }

    @Test
    public void aContactWithTwoNumbersIsInvitedByTheChosenOneWithoutSms() throws Exception {
        // Registered under the contacts authority before the invite screen makes any query.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        FamilyMemberInviteActivity invite = loggedIn(FamilyMemberInviteActivity.class);
        click(invite, R.id.iv_pick_from_contacts);
        Intent pick = shadowOf(invite).getNextStartedActivity();
        // Returns a contact URI ending in 7, the id Contacts reports.
        shadowOf(invite).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        Dialog choose = ShadowDialog.getLatestDialog();
        // The choice dialog holds a RadioGroup with one button per number, in the order the cursor
        // gave them.
        RadioGroup numbers = (RadioGroup) ((ViewGroup) choose.findViewById(R.id.rl_dialog_content)).getChildAt(0);
        assertEquals("13300133000", ((RadioButton) numbers.getChildAt(0)).getText().toString());
        // Picks the second number, which then fills the phone field.
        numbers.check(numbers.getChildAt(1).getId());
        click(choose, R.id.tv_btn_positive);
        assertEquals("13700137001", text(invite.getWindow().getDecorView(), R.id.et_phone_num));
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((CheckBox) confirm.findViewById(R.id.cb_sms_notify)).setChecked(false);
        click(confirm, R.id.tv_btn_positive);
        assertEquals("邀请已发送", ShadowToast.getTextOfLatestToast());
        assertTrue(invite.isFinishing());
    }
}
