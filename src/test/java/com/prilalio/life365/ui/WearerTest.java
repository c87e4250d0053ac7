/*
 * Drives the wearer, location-mode, basic-info and device screens under Robolectric through the
 * AppTestCase helpers, as a logged-in user against the test server. Each test taps rows and dialog
 * buttons, then checks the texts shown, the latest toast and, where a command goes to the watch,
 * the last line of the server console. Dialogs, edit fields and popup buttons are reached through
 * private activity fields read by name, such as mSimpleDialog and mEditText, so renaming those
 * fields breaks these tests. Several changes are checked again on a freshly opened screen, so they
 * must outlive the activity that made them.
 */
package com.prilalio.life365.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalio.life365.AppTestCase;
import com.prilalio.life365.R;
import com.prilalio.life365.bean.WearerInfo;
import com.prilalio.life365.ui.widget.DatePicker;
import com.prilalio.life365.ui.widget.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.time.Duration;

/**
 * The wearer and device screens, reached from the home screen's avatar.
 */
public class WearerTest extends AppTestCase {

    /**
     * Reads the newest console entry only, so each check must follow right after the action whose
     * command it expects.
     */
    private String lastCommand() {
        return server.console().get(server.console().size() - 1);
    }

    @Test
    public void theWearerScreenShowsTheWearerAndMyRelationshipWhichICanChange() throws Exception {
        WearerInfoActivity info = loggedIn(WearerInfoActivity.class);
        assertEquals("小明", info.getTitle().toString());
        assertEquals("爸爸", text(info, R.id.tv_wearer_relationship));
        assertEquals("普通模式", text(info, R.id.tv_wearer_loc_freq));
        assertEquals(View.VISIBLE, info.findViewById(R.id.iv_remote_shutdown).getVisibility());
        // The row opens the edit dialog whose field and positive button are fetched below.
        click(info, R.id.rl_wearer_relationship);
        ((EditText) field(info, "mEditText")).setText("老爸");
        click((Dialog) field(info, "mSimpleDialog"), R.id.tv_btn_positive);
        assertEquals("老爸", text(info, R.id.tv_wearer_relationship));
        // A new screen is opened after finishing this one, so the new relationship must have been
        // kept beyond the first activity.
        info.finish();
        assertEquals("老爸", text(loggedIn(WearerInfoActivity.class), R.id.tv_wearer_relationship));
    }

    @Test
    public void theAdminShutsTheWatchDownByCommand() throws Exception {
        WearerInfoActivity info = loggedIn(WearerInfoActivity.class);
        click(info, R.id.rl_remote_shutdown);
        // The tap opens a confirmation dialog, and the newest shown dialog is that one.
        click(ShadowDialog.getLatestDialog(), R.id.tv_btn_positive);
        assertEquals("指令发送成功", ShadowToast.getTextOfLatestToast());
        // The expected line ends with a space after shutdown, and the match is exact.
        assertEquals("[watch 860000000000001] shutdown ", lastCommand());
    }

    @Test
    public void theLocationModeIsSentAsCommandBiAndTheWearerScreenFollows() throws Exception {
        WearerInfoActivity info = loggedIn(WearerInfoActivity.class);
        click(info, R.id.rl_wearer_loc_freq);
        LocFreqActivity locFreq = next(LocFreqActivity.class);
        View safe = locFreq.findViewById(R.id.rl_loc_mode_safe);
        click(locFreq, R.id.rl_loc_mode_safe);
        // Safe mode goes out as BI 300; normal mode goes out as BI 600, as the next test shows.
        assertEquals("[watch 860000000000001] BI 300", lastCommand());
        // The row's third child is expected to become visible once its mode is chosen.
        assertEquals(View.VISIBLE, ((ViewGroup) safe).getChildAt(2).getVisibility());
        locFreq.onBackPressed();
        // Idling after the back press lets the wearer screen receive the chosen mode before its
        // label is read.
        idle();
        assertEquals("安全模式", text(info, R.id.tv_wearer_loc_freq));
    }

    @Test
    public void aWearerWithoutALocationModeShowsNoneAndAFailedChangeCanBeTriedAgain() throws Exception {
        WearerInfoActivity info = loggedIn(WearerInfoActivity.class);
        WearerInfo wearer = (WearerInfo) field(info, "mWearerInfo");
        // With passBack set to null the wearer starts with no location mode chosen.
        wearer.setPassBack(null);
        LocFreqActivity locFreq = start(LocFreqActivity.class, new Intent().putExtra("wearerInfo", wearer));
        int objectId = BaseActivity.mCurObject.getObjectId();
        // The object id 999 makes the first tap fail. It is restored before the second tap,
        // because mCurObject is static and later steps share it.
        BaseActivity.mCurObject.setObjectId(999);
        click(locFreq, R.id.rl_loc_mode_normal);
        BaseActivity.mCurObject.setObjectId(objectId);
        click(locFreq, R.id.rl_loc_mode_normal);
        assertEquals("[watch 860000000000001] BI 600", lastCommand());
        assertEquals(View.VISIBLE, ((ViewGroup) locFreq.findViewById(R.id.rl_loc_mode_normal)).getChildAt(2).getVisibility());
    }

    @Test
    public void theAdminEditsTheWearersNameHeightBirthdayAndGender() throws Exception {
        WearerInfoActivity info = loggedIn(WearerInfoActivity.class);
        click(info, R.id.rl_wearer_basic_info);
        WearerBasicInfoActivity basic = next(WearerBasicInfoActivity.class);
        assertEquals("2010-06-01", text(basic, R.id.tv_wearer_birthday));
        Dialog dialog = (Dialog) field(basic, "mSimpleDialog");
        EditText input = (EditText) field(basic, "mEditText");

        click(basic, R.id.rl_wearer_nick_name);
        // An empty name is refused, and the old name 小明 stays.
        input.setText("");
        click(dialog, R.id.tv_btn_positive);
        assertEquals("小明", text(basic, R.id.tv_wearer_nick_name));
        click(basic, R.id.rl_wearer_nick_name);
        input.setText("明明");
        click(dialog, R.id.tv_btn_positive);
        assertEquals("明明", text(basic, R.id.tv_wearer_nick_name));

        click(basic, R.id.rl_wearer_height);
        // Entered as 135.56, the height is shown as 135.6厘米 on this screen. The reloaded screen
        // below shows it as 136 with no unit.
        input.setText("135.56");
        click(dialog, R.id.tv_btn_positive);
        assertEquals("135.6厘米", text(basic, R.id.tv_wearer_height));
        // Confirming again without editing leaves 135.6厘米 unchanged.
        click(basic, R.id.rl_wearer_height);
        click(dialog, R.id.tv_btn_positive);
        assertEquals("135.6厘米", text(basic, R.id.tv_wearer_height));

        click(basic, R.id.rl_wearer_birthday);
        DatePicker picker = (DatePicker) field(basic, "datePicker");
        ((WheelView) picker.getChildAt(0)).setCurrentItem(2011 - 1900);
        ((WheelView) picker.getChildAt(1)).setCurrentItem(2);
        ((WheelView) picker.getChildAt(2)).setCurrentItem(8);
        click((View) field(basic, "tv_btn_date_confirm"));
        assertEquals("2011-03-09", text(basic, R.id.tv_wearer_birthday));

        click(basic, R.id.rl_wearer_gender);
        click((View) field(basic, "tv_gender_female"));
        assertEquals("女", text(basic, R.id.tv_wearer_gender));

        basic.finish();
        // The wearer info comes from a freshly loaded wearer screen, so the values below are the
        // saved ones and not the edited in-memory object.
        basic = start(WearerBasicInfoActivity.class, new Intent().putExtra("wearerInfo",
                (Serializable) field(loggedIn(WearerInfoActivity.class), "mWearerInfo")));
        assertEquals("明明", text(basic, R.id.tv_wearer_nick_name));
        assertEquals("136", text(basic, R.id.tv_wearer_height));
        assertEquals("2011-03-09", text(basic, R.id.tv_wearer_birthday));
        assertEquals("女", text(basic, R.id.tv_wearer_gender));
    }

    /** Taps a popup's button; the popup acts once its slide-out animation has ended. */
    private static void click(View view) {
        view.performClick();
        // One second of main-looper time is taken to be longer than the slide-out animation. The
        // following idle() then runs whatever the animation's end posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
    }

    @Test
    public void theDeviceScreenShowsImeiSimAndQrCodeAndTheAdminChangesTheSim() throws Exception {
        DeviceInfoActivity device = loggedIn(DeviceInfoActivity.class);
        assertEquals("860000000000001", text(device, R.id.tv_device_imei));
        assertEquals("13912345671", text(device, R.id.tv_device_sim));
        ImageView qrCode = (ImageView) device.findViewById(R.id.iv_device_ercode);
        // The QR code is drawn later, so the test waits until a 200-pixel-wide bitmap is set.
        idleUntil(() -> qrCode.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) qrCode.getDrawable()).getBitmap().getWidth() == 200);
        click(device, R.id.rl_sim_modify);
        EditText input = (EditText) field(device, "mEditText");
        // Ten digits fail the phone check. The error goes on the field and the dialog stays open.
        // Eleven digits pass below.
        input.setText("1391234567");
        Dialog dialog = (Dialog) field(device, "mSimpleDialog");
        click(dialog, R.id.tv_btn_positive);
        assertEquals("手机号格式不正确", input.getError().toString());
        assertTrue(dialog.isShowing());
        input.setText("13912345679");
        click(dialog, R.id.tv_btn_positive);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13912345679", text(device, R.id.tv_device_sim));
    }

    @Test
    public void aMemberStopsFollowingAndTheWearerScreenCloses() throws Exception {
        // Logging in as this second number makes the user a member and not the admin, so
        // cancelling only stops following.
        WearerInfoActivity info = loggedIn(WearerInfoActivity.class, "13700137000");
        DeviceInfoActivity device = start(DeviceInfoActivity.class, new Intent());
        click(device, R.id.btn_cancel_focus);
        click(ShadowDialog.getLatestDialog(), R.id.tv_btn_positive);
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        assertTrue(device.isFinishing());
        // Besides the device screen, the wearer screen opened earlier also finishes.
        assertTrue(info.isFinishing());
    }

    @Test
    public void theAdminUnbindsAfterASecondWarning() throws Exception {
        loggedIn(MainActivity.class);
        DeviceInfoActivity device = start(DeviceInfoActivity.class, new Intent());
        click(device, R.id.btn_cancel_focus);
        click(ShadowDialog.getLatestDialog(), R.id.tv_btn_positive);
        // Idling for a second lets the second warning replace the first dialog before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("再次确认：解除小明的绑定？", ((TextView) field(device, "mAlartTextView")).getText().toString());
        click(ShadowDialog.getLatestDialog(), R.id.tv_btn_positive);
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        // After unbinding, the add-device screen is expected to open next.
        next(AddDeviceActivity.class);
    }
}
