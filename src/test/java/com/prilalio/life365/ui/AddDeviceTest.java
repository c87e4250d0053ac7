/*
 * Drives the add-device flow from several entry points: a typed IMEI for an unbound watch, a
 * scanned QR code, a watch that already has an admin, and a wrong code on the last step. Each test
 * moves between screens by taking the activity that each click starts. Results are checked in
 * toasts, in BaseActivity's wearer list and in the test server's console. Some tests first change
 * the server data through changeData, so the same IMEI takes another branch.
 */
package com.prilalio.life365.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.prilalio.life365.AppTestCase;
import com.prilalio.life365.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Adding a watch from the add-device screen: by its IMEI, typed or scanned, then bound as admin
 * through the SIM and code screens.
 */
public class AddDeviceTest extends AppTestCase {

    /**
     * The server holds this IMEI as object 2. As long as the server has no SIM for it, binding
     * goes through the SIM and code screens; the profile test below sets one to change that.
     */
    private static final String UNBOUND_IMEI = "860000000000002";

    @Test
    public void aTypedImeiBindsANewWatchThroughTheSimAndCodeScreens() throws Exception {
        AddDeviceActivity addDevice = loggedIn(AddDeviceActivity.class);
        click(addDevice, R.id.tv_btn_manual_input);
        ManualInputIMEIActivity manual = next(ManualInputIMEIActivity.class);
        type(manual, R.id.et_imei, UNBOUND_IMEI);
        click(manual, R.id.tv_btn_next_step);
        AddDeviceSIMActivity sim = next(AddDeviceSIMActivity.class);
        type(sim, R.id.et_sim, "13912345672");
        click(sim, R.id.tv_btn_next_step);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        CodeVerifyActivity verify = next(CodeVerifyActivity.class);
        // The code the server last sent is the one the user would read off the watch.
        type(verify, R.id.et_verify_code, lastSentCode());
        click(verify, R.id.tv_btn_next_step);
        assertEquals("添加手表成功", ShadowToast.getTextOfLatestToast());
        // On success MainActivity is started twice, and the later instance is the one kept.
        next(MainActivity.class);
        MainActivity main = next(MainActivity.class);
        // The list now holds the existing watch plus the new one, and the watch's AuthOK entry is
        // the last console line.
        assertEquals(2, BaseActivity.mUserObjList.size());
        assertEquals("[watch 860000000000002] AuthOK ", server.console().get(server.console().size() - 1));
        main.finish();
    }

    @Test
    public void leavingAddDeviceRightAfterLoginAsksFirst() {
        // The isFromLogin extra makes back ask before leaving. The negative button keeps the
        // screen open, and the positive one finishes it.
        AddDeviceActivity addDevice = start(AddDeviceActivity.class, new Intent().putExtra("isFromLogin", true));
        addDevice.onBackPressed();
        click(ShadowDialog.getLatestDialog(), R.id.tv_btn_negtive);
        assertFalse(addDevice.isFinishing());
        addDevice.onBackPressed();
        click(ShadowDialog.getLatestDialog(), R.id.tv_btn_positive);
        assertTrue(addDevice.isFinishing());
    }

    @Test
    public void aWrongBindingCodeIsRefusedAndCleared() throws Exception {
        // The screen is started with the expected code in its intent, and the current user is set
        // directly instead of through login.
        Intent intent = new Intent().putExtra("verifyCode", "1234").putExtra("objectId", 2).putExtra("imei", UNBOUND_IMEI);
        BaseActivity.mCurUser = new com.prilalio.life365.bean.User("13800138000", "123456");
        CodeVerifyActivity verify = start(CodeVerifyActivity.class, intent);
        click(verify, R.id.tv_btn_next_step);
        assertEquals("请输入手表上显示的验证码", ShadowToast.getTextOfLatestToast());
        type(verify, R.id.et_verify_code, "4321");
        click(verify, R.id.tv_btn_next_step);
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // A wrong code clears the field, so the next try starts empty.
        assertEquals("", ((EditText) verify.findViewById(R.id.et_verify_code)).getText().toString());
    }

    @Test
    public void anEmptyOrUnknownImeiIsRefused() throws Exception {
        ManualInputIMEIActivity manual = loggedIn(ManualInputIMEIActivity.class);
        click(manual, R.id.tv_btn_next_step);
        assertEquals("请输入IMEI号", ShadowToast.getTextOfLatestToast());
        // This IMEI is well formed but unknown to the server, so it is refused after the lookup.
        type(manual, R.id.et_imei, "860000000000009");
        click(manual, R.id.tv_btn_next_step);
        assertEquals("设备不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWatchWithAnAdminIsAskedToBeFollowed() throws Exception {
        // When logged in as a second user, entering the IMEI of a watch that already has an admin
        // leads to the relationship screen and a follow request, not to binding.
        ManualInputIMEIActivity manual = loggedIn(ManualInputIMEIActivity.class, "13500135000");
        type(manual, R.id.et_imei, "860000000000001");
        click(manual, R.id.tv_btn_next_step);
        SetRelationshipActivity relationship = next(SetRelationshipActivity.class);
        click(relationship, R.id.tv_btn_confirm);
        assertEquals("请输入您与宝贝的关系", ShadowToast.getTextOfLatestToast());
        type(relationship, R.id.et_relationship, "奶奶");
        click(relationship, R.id.tv_btn_confirm);
        assertEquals("关注申请已发送，请等待管理员同意", ShadowToast.getTextOfLatestToast());
        next(MainActivity.class);
        next(AddDeviceActivity.class);
    }

    @Test
    public void aWatchWhoseSimTheServerKnowsGetsItsWearerProfileThenTheRelationship() throws Exception {
        // Giving the second object a SIM in the server data sends the same IMEI to the
        // wearer-profile screen instead of the SIM screen.
        changeData(data -> data.getJSONArray("objects").getJSONObject(1).put("SIM", "13912345672"));
        ManualInputIMEIActivity manual = loggedIn(ManualInputIMEIActivity.class);
        type(manual, R.id.et_imei, UNBOUND_IMEI);
        click(manual, R.id.tv_btn_next_step);
        AddWearerInfoActivity wearer = next(AddWearerInfoActivity.class);
        click(wearer, R.id.tv_btn_next_step);
        assertEquals("请设置宝贝的昵称", ShadowToast.getTextOfLatestToast());
        // Each field is edited in a dialog. Its EditText and the dialog itself are read from the
        // screen's private fields.
        click(wearer, R.id.rl_wearer_nick_name);
        ((EditText) field(wearer, "mEditText")).setText("小红");
        click((Dialog) field(wearer, "mSimpleDialog"), R.id.tv_btn_positive);
        click(wearer, R.id.rl_wearer_weight);
        ((EditText) field(wearer, "mEditText")).setText("25");
        click((Dialog) field(wearer, "mSimpleDialog"), R.id.tv_btn_positive);
        // Reopening the weight dialog and confirming without a change keeps 25, shown with one
        // decimal and its unit.
        click(wearer, R.id.rl_wearer_weight);
        click((Dialog) field(wearer, "mSimpleDialog"), R.id.tv_btn_positive);
        assertEquals("25.0千克", text(wearer, R.id.tv_wearer_weight));
        click(wearer, R.id.tv_btn_next_step);
        SetRelationshipActivity relationship = next(SetRelationshipActivity.class);
        type(relationship, R.id.et_relationship, "妈妈");
        click(relationship, R.id.tv_btn_confirm);
        assertEquals("添加手表成功", ShadowToast.getTextOfLatestToast());
        next(MainActivity.class);
        assertEquals("小红", BaseActivity.mUserObjList.get(1).getNickName());
    }

    @Test
    public void aScannedQrCodeGoesOnAsTheTypedImei() throws Exception {
        // The scan screen starts the camera at once. The test writes the server's QR image into
        // the file the camera was told to fill, then answers with RESULT_OK.
        QRCodeScanActivity scan = loggedIn(QRCodeScanActivity.class);
        Intent camera = shadowOf(scan).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri picture = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (InputStream qr = new URL("http://" + server.address() + "/files/qrcode/" + UNBOUND_IMEI + ".png").openStream();
             FileOutputStream out = new FileOutputStream(new File(picture.getPath()))) {
            qr.transferTo(out);
        }
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, null);
        ManualInputIMEIActivity manual = next(ManualInputIMEIActivity.class);
        // The decoded IMEI reaches the manual screen as an extra. That screen goes on by itself,
        // without a click, to the SIM screen for object 2.
        assertEquals(UNBOUND_IMEI, manual.getIntent().getStringExtra("imei"));
        assertEquals(2, next(AddDeviceSIMActivity.class).getIntent().getIntExtra("ObjectID", 0));
    }
}
