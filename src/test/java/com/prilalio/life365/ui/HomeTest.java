/*
 * Tests of the main screen: switching wearers in the avatar row, with the map info window
 * following the chosen wearer. They also cover the unread-message badge and the slide-out menu,
 * whose every row must start its own screen, and the double back press that exits. Where a test
 * needs a second visible wearer with a position, it edits the server data before login.
 */
package com.prilalio.life365.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.prilalio.life365.AppTestCase;
import com.prilalio.life365.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen: the wearers, the message badge and the menu.
 */
public class HomeTest extends AppTestCase {

    @Test
    public void tappingAnotherWearerMakesItCurrentAndTappingTheCurrentOneOpensIt() throws Exception {
        // Adds the user as a member of the second object and gives it one track point. This way
        // the avatar row shows two wearers, and the second one has a position to display.
        changeData(data -> {
            JSONObject member = new JSONObject();
            member.put("UserID", 1);
            member.put("RelationShip", "爸爸");
            data.getJSONArray("objects").getJSONObject(1).getJSONArray("Members").add(member);
            JSONObject point = new JSONObject();
            point.put("GPSTime", "today 09:00:00");
            point.put("Lat", "39.990000");
            point.put("Lon", "116.300000");
            point.put("PosMode", "精确定位");
            point.put("Voltage", "80");
            point.put("GPSSignal", "4");
            point.put("GSMSignal", "5");
            data.getJSONArray("objects").getJSONObject(1).getJSONArray("Track").add(point);
        });
        MainActivity main = loggedIn(MainActivity.class);
        ViewGroup wearers = (ViewGroup) main.findViewById(R.id.ll_avatar_list_wrapper);
        assertEquals(2, wearers.getChildCount());
        // Tapping a wearer that is not current switches to it, and the title and info window
        // follow that wearer's last point.
        wearers.getChildAt(1).performClick();
        idle();
        assertEquals("宝贝", main.getTitle().toString());
        View infoWindow = ((ViewGroup) main.findViewById(R.id.infowindow_contener)).getChildAt(0);
        // The address is shown longitude first with five decimals, so 116.300000 becomes
        // 116.30000.
        assertEquals("位置：东经116.30000, 北纬39.99000附近", text(infoWindow, R.id.infowindow_address_tv));
        // The next-avatar button goes back to the first wearer. The same info-window view is
        // refreshed rather than replaced, so the old reference still shows the new text.
        click(main, R.id.iv_avatar_next);
        assertEquals("小明", main.getTitle().toString());
        assertEquals("位置：东经116.39020, 北纬39.90520附近", text(infoWindow, R.id.infowindow_address_tv));
        ((ViewGroup) main.findViewById(R.id.ll_avatar_list_wrapper)).getChildAt(0).performClick();
        next(WearerInfoActivity.class);
    }

    @Test
    public void theMessageBadgeGoesOnceTheMessagesAreRead() throws Exception {
        MainActivity main = loggedIn(MainActivity.class);
        // The badge starts visible. Coming back from the message box hides it once idle() has let
        // the refresh run.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_unread).getVisibility());
        click(main, R.id.rl_msg_wrapper);
        MsgBoxActivity msgBox = next(MsgBoxActivity.class);
        msgBox.onBackPressed();
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.iv_unread).getVisibility());
    }

    @Test
    public void theMenuOpensEachScreenAndBackTwiceLeaves() throws Exception {
        MainActivity main = loggedIn(MainActivity.class);
        // Rows and screens are parallel arrays: row i must start screens[i].
        int[] rows = {R.id.rl_menu_trajectory, R.id.rl_menu_safe_area, R.id.rl_menu_private_period,
                R.id.rl_menu_family_members, R.id.rl_add_device, R.id.rl_menu_settings, R.id.rl_settings_feedback,
                R.id.rl_menu_about};
        Class<?>[] screens = {TrackPlayBackActivity.class, SafeAreaActivity.class, MutePeriodActivity.class,
                FamilyMemberActivity.class, AddDeviceActivity.class, SettingsActivity.class, FeedbackActivity.class,
                AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // The left button opens the menu, and choosing a row closes it before the screen
            // starts.
            click(main, R.id.iv_ab_left_btn);
            assertEquals(View.VISIBLE, main.findViewById(R.id.slidingmenumain).getVisibility());
            click(main, rows[i]);
            assertEquals(View.GONE, main.findViewById(R.id.slidingmenumain).getVisibility());
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The first back press only warns, and the second one finishes the activity.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
