/*
 * Walks the start of the app: splash routing on the first and later launches, login that succeeds,
 * fails or finds no watch, and registration reached from the guide. The login helper fills in and
 * submits a fresh login screen, and callers check where it leads with next().
 */
package com.prilalio.life365.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.prilalio.life365.AppTestCase;
import com.prilalio.life365.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start of the app: splash, guide, login, register and the home screen.
 */
public class StartTest extends AppTestCase {

    private LoginActivity login(String tel, String pwd) {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.actv_tel_num, tel);
        type(login, R.id.et_pwd, pwd);
        click(login, R.id.tv_btn_login);
        return login;
    }

    @Test
    public void firstOpenGoesToTheGuideAndLaterOpensToLogin() {
        // The first splash leads to the guide and the second to login, so the first launch is
        // remembered.
        splash();
        next(GuideActivity.class);
        splash();
        next(LoginActivity.class);
    }

    @Test
    public void loginShowsTheWearerOnTheHomeMapAndTheNextStartLogsInByItself() {
        login("13800138000", "123456");
        MainActivity main = next(MainActivity.class);
        assertEquals("小明", main.getTitle().toString());
        Marker marker = null;
        // The loop keeps the last overlay, which is taken as the wearer's marker.
        for (Overlay overlay : main.mBaiduMap.getOverlays()) {
            marker = (Marker) overlay;
        }
        assertEquals(39.9052, marker.getPosition().latitude, 1e-6);
        assertEquals(116.3902, marker.getPosition().longitude, 1e-6);
        View infoWindow = ((ViewGroup) main.findViewById(R.id.infowindow_contener)).getChildAt(0);
        assertEquals(View.VISIBLE, infoWindow.getVisibility());
        assertEquals("小明", text(infoWindow, R.id.infowindow_name_tv));
        // The address line shows the coordinates with five decimals, longitude first: 116.3902
        // becomes 116.39020.
        assertEquals("位置：东经116.39020, 北纬39.90520附近", text(infoWindow, R.id.infowindow_address_tv));
        main.finish();
        // After the home screen closes, the next splash goes straight to it, so the login was
        // kept.
        splash();
        assertEquals("小明", next(MainActivity.class).getTitle().toString());
    }

    @Test
    public void aUserWithoutAWatchIsSentToAddOne() {
        login("13500135000", "123456");
        AddDeviceActivity addDevice = next(AddDeviceActivity.class);
        // The add-device screen is told it was reached from login.
        assertTrue(addDevice.getIntent().getBooleanExtra("isFromLogin", false));
        assertEquals("您还没有添加手表，请先添加", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPasswordStaysOnLogin() {
        login("13800138000", "654321");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong password starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void registrationFromTheGuideLogsTheNewUserIn() {
        GuideActivity guide = start(GuideActivity.class, new Intent());
        ((android.support.v4.view.ViewPager) guide.findViewById(R.id.guide_vPager)).setCurrentItem(2);
        idle();
        guide.findViewById(R.id.btn_startty).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.et_tel_num, "13300133000");
        click(register, R.id.rl_btn_get_verify_code);
        assertEquals("验证码已发送至13300133000", ShadowToast.getTextOfLatestToast());
        // lastSentCode supplies the code sent for 13300133000.
        type(register, R.id.et_verify_code, lastSentCode());
        type(register, R.id.et_pwd, "abcdef");
        type(register, R.id.et_pwd_again, "abcdef");
        click(register, R.id.tv_btn_register);
        // Registering leads to login and then to adding a device, as the new user has no watch.
        next(LoginActivity.class);
        next(AddDeviceActivity.class);
    }
}
