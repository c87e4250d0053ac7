/*
 * Checks the SharedPreferences-backed settings and load flags, the weekday and time text
 * conversions in DateUtils, and the phone check in PhoneUtils. Settings are keyed by the current
 * UserPref user id, and several values are kept per user or per user and wearer. Setters chained
 * after beginTransaction are written only on commit.
 */
package com.prilalio.life365.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The preference files behind SettingsPref and LoadPref, the weekday and time conversions of mute
 * periods and safe areas, and the phone-number check.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefAndRulesTest {

    @Test
    public void settingsPrefKeepsOneMsgBoxTimePerUserAndWearer() {
        // The time is kept per user and wearer pair. The pair (7, 4) has no entry and reads the
        // default 1979-01-01 00:00:00.
        SettingsPref.getInstance().beginTransaction().setLastMsgBoxSettingsPref(7, 3, "2016-05-01 08:00:00").commit();
        assertEquals("2016-05-01 08:00:00", SettingsPref.getInstance().getLastMsgBoxReqSuccessTime(7, 3));
        assertEquals("1979-01-01 00:00:00", SettingsPref.getInstance().getLastMsgBoxReqSuccessTime(7, 4));
    }

    @Test
    public void settingsPrefWritesAtOnceOutsideATransactionAndOnCommitInside() {
        // Called outside a transaction, the setter writes at once. The refresh interval reads 30
        // when nothing has been set.
        SettingsPref.getInstance().setPageSize(20);
        assertEquals(20, SettingsPref.getInstance().getPageSize());
        assertEquals(30, SettingsPref.getInstance().getRefreshTimeInterval());
        SettingsPref.getInstance().beginTransaction().setRefreshTimeInterval(60).setMapSatellite(true).commit();
        assertTrue(SettingsPref.getInstance().isMapSatellite());
        assertEquals(60, SettingsPref.getInstance().getRefreshTimeInterval());
    }

    @Test
    public void eachLoggedInUserHasTheirOwnSettingsAndSosSwitch() {
        // Switching the user id switches the settings that are read. User 8 gets the defaults: no
        // satellite map and the SOS switch on.
        UserPref.getInstance().setUserID(7);
        SettingsPref.getInstance().beginTransaction().setMapSatellite(true).setSOSSwitchOn(7, false).commit();
        UserPref.getInstance().setUserID(8);
        assertFalse(SettingsPref.getInstance().isMapSatellite());
        assertTrue(SettingsPref.getInstance().isSOSSwitchOn(8));
        UserPref.getInstance().setUserID(7);
        assertTrue(SettingsPref.getInstance().isMapSatellite());
        assertFalse(SettingsPref.getInstance().isSOSSwitchOn(7));
    }

    @Test
    public void loadPrefRemembersFirstLoadLastUserAndAutoLoginPerUser() {
        // A fresh install reads as a first load.
        assertTrue(LoadPref.getInstance().isFristLoad());
        LoadPref.getInstance().beginTransaction().setFirstLoad(false).setVersionCode(3)
                .setLastLoginUserId("13800138000").setUserCanAutoLogin("13800138000", true).commit();
        LoadPref pref = LoadPref.getInstance();
        assertFalse(pref.isFristLoad());
        assertEquals(3, pref.getVersionCode());
        assertEquals("13800138000", pref.getLastLoginUserId());
        assertTrue(pref.isUserCanAutoLogin("13800138000"));
        // Auto-login is kept per phone number, and a number never set reads false.
        assertFalse(pref.isUserCanAutoLogin("13900139000"));
    }

    @Test
    public void weekdaysTurnIntoLabelsAndBack() {
        // The digits 1 to 7 stand for Monday to Sunday. Full, work-day and weekend sets get a
        // group label, and other sets list the days joined by 、.
        String[][] pairs = {{"1234567", "每天"}, {"12345", "工作日"}, {"67", "周末"}, {"135", "周一、周三、周五"}, {"7", "周日"}};
        for (String[] pair : pairs) {
            assertEquals(pair[1], DateUtils.str2Week(pair[0]));
            assertEquals(pair[0], DateUtils.week2Str(pair[1]));
        }
    }

    @Test
    public void serverTimesShowAsHoursAndMinutes() {
        assertEquals("08:05", DateUtils.str2Time("08:05:00"));
        // Only HH:mm is kept, whether the input is a bare time or a full date-time. time2Str adds
        // :00 going the other way.
        assertEquals("21:30", DateUtils.str2Time("2016-05-01 21:30:00"));
        assertEquals("08:05:00", DateUtils.time2Str("08:05"));
        assertEquals("2016-05-01", DateUtils.dateFormatConverter("2016/05/01 00:00:00", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd"));
        // A null date gives an empty string rather than an exception.
        assertEquals("", DateUtils.dateFormatConverter(null, "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd"));
    }

    @Test
    public void phoneCheckPutsItsErrorOnTheField() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        assertFalse(PhoneUtils.validatePhoneNum("", field));
        assertEquals("请输入手机号", field.getError().toString());
        assertFalse(PhoneUtils.validatePhoneNum("1380013800", field));
        assertEquals("手机号格式不正确", field.getError().toString());
        // The error is cleared by hand first, so the check below shows only that a valid number
        // sets no error, not that it removes an old one.
        field.setError(null);
        assertTrue(PhoneUtils.validatePhoneNum("13800138000", field));
        assertNull(field.getError());
    }
}
