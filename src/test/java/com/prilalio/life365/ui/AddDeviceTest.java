package com.prilalio.life365.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.prilalio.life365.AppTestCase;
import com.prilalio.life365.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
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
        type(verify, R.id.et_verify_code, lastSentCode());
        click(verify, R.id.tv_btn_next_step);
        assertEquals("添加手表成功", ShadowToast.getTextOfLatestToast());
        next(MainActivity.class);
        MainActivity main = next(MainActivity.class);
        assertEquals(2, BaseActivity.mUserObjList.size());
        assertEquals("[watch 860000000000002] AuthOK ", server.console().get(server.console().size() - 1));
        main.finish();
    }

    @Test
    public void aScannedQrCodeGoesOnAsTheTypedImei() throws Exception {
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
        assertEquals(UNBOUND_IMEI, manual.getIntent().getStringExtra("imei"));
        assertEquals(2, next(AddDeviceSIMActivity.class).getIntent().getIntExtra("ObjectID", 0));
    }
}
