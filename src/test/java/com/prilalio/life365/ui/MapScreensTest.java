/*
 * Tests the safe-area list and editor, track playback, offline city maps and the track screenshot.
 * Results are read as overlays, map status and info windows from the BaiduMap each activity keeps
 * in mBaiduMap. Track playback runs on its own thread. Tests tap the speed button twice, then wait
 * with idleUntil for the toast or marker count that marks progress. Several tests first edit the
 * server data with changeData to reach a given branch, such as a day with or without points, a
 * wearer without a longitude, or a long track.
 */
package com.prilalio.life365.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.prilalio.life365.AppTestCase;
import com.prilalio.life365.R;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.MonthView;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Safe areas and track playback, read back from what they put on the map stand-in.
 */
public class MapScreensTest extends AppTestCase {

    /**
     * Collects the map's overlays of one class, in the order the map returns them. Callers index
     * into the result, so that order decides which marker or circle is checked. The list is empty
     * when nothing matches.
     */
    private static <T extends Overlay> List<T> overlays(BaiduMap map, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Overlay overlay : map.getOverlays()) {
            if (type.isInstance(overlay)) {
                found.add(type.cast(overlay));
            }
        }
        return found;
    }


    @Test
    public void safeAreasAreListedAndATappedOneIsDrawnBesideTheWearer() throws Exception {
        SafeAreaActivity safeArea = loggedIn(SafeAreaActivity.class);
        ListView list = (ListView) safeArea.findViewById(R.id.lv_fences);
        View row = list.getChildAt(0);
        assertEquals("学校", text(row, R.id.tv_name));
        assertEquals("07:30-17:00", text(row, R.id.tv_time));
        assertEquals("重复： 周一 周二 周三 周四 周五", text(row, R.id.tv_day_of_week));
        assertEquals("半径：300米", text(row, R.id.tv_radius));
        // The first marker is the wearer, at latitude 39.9052.
        assertEquals(39.9052, overlays(safeArea.mBaiduMap, Marker.class).get(0).getPosition().latitude, 1e-6);

        // Tapping the row draws the fence circle and centres the map halfway between fence and
        // wearer: (39.917 + 39.9052) / 2 = 39.9111.
        list.performItemClick(row, 0, 0);
        Circle circle = overlays(safeArea.mBaiduMap, Circle.class).get(0);
        assertEquals(300, circle.getRadius());
        assertEquals(39.917, circle.getCenter().latitude, 1e-6);
        assertEquals((39.917 + 39.9052) / 2, safeArea.mBaiduMap.getMapStatus().target.latitude, 1e-6);

        // Swiping row 0 and choosing its second menu item deletes the fence. With no fence left,
        // the empty-list text is shown.
        swipeMenu(list, 0, 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, safeArea.findViewById(R.id.tv_nofence).getVisibility());
    }

    @Test
    public void aNewSafeAreaIsPlacedOnTheMapNamedAndListed() throws Exception {
        SafeAreaActivity safeArea = loggedIn(SafeAreaActivity.class);
        click(safeArea, R.id.iv_ab_right_btn);
        SafeAreaAddActivity add = next(SafeAreaAddActivity.class);
        // A new area starts with a 200 m circle around the wearer.
        assertEquals(200, overlays(add.mBaiduMap, Circle.class).get(0).getRadius());
        assertEquals("半径200米", text(add, R.id.tv_radius_desc));
        // Moving the map recentres the circle on the new map centre. idle() lets the map-status
        // change reach the activity first.
        add.mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.92, 116.42)));
        idle();
        // One tap on plus raises the radius by 50, from 200 to 250.
        click(add, R.id.iv_seekbar_add);
        Circle circle = overlays(add.mBaiduMap, Circle.class).get(0);
        assertEquals(250, circle.getRadius());
        assertEquals(39.92, circle.getCenter().latitude, 1e-9);
        // The address line is found under the content root, and here it gives latitude first.
        assertEquals("北纬39.92000, 东经116.42000", text(add.findViewById(android.R.id.content), R.id.tv_address_desc));

        click(add, R.id.tv_set_safe_area_btn);
        SafeAreaAddInfoActivity info = next(SafeAreaAddInfoActivity.class);
        click(info, R.id.btn_submit);
        assertEquals("请输入安全区域名称", ShadowToast.getTextOfLatestToast());
        // The name dialog's EditText is a private field of the info screen. The period dialog is
        // reached as the latest dialog instead.
        click(info, R.id.rl_safe_area_name);
        ((EditText) field(info, "et_safe_area_name")).setText("公园");
        click(ShadowDialog.getLatestDialog(), R.id.tv_btn_positive);
        click(info, R.id.rl_safe_area_period);
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.cb_check_everyday)).setChecked(true);
        click(ShadowDialog.getLatestDialog(), R.id.tv_btn_positive);
        // The start is set to 18:00 and the end to 20:30, so the list later shows 18:00-20:30.
        setTime(info, R.id.rl_safe_area_stime, 18, 0);
        setTime(info, R.id.rl_safe_area_etime, 20, 30);
        click(info, R.id.btn_submit);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // Submitting also finishes the map screen, and the list behind it now shows the new area
        // in second place.
        assertTrue(add.isFinishing());

        ListView list = (ListView) safeArea.findViewById(R.id.lv_fences);
        assertEquals(2, list.getCount());
        View row = row(list, 1);
        assertEquals("公园", text(row, R.id.tv_name));
        assertEquals("18:00-20:30", text(row, R.id.tv_time));
        assertEquals("半径：250米", text(row, R.id.tv_radius));
    }

    @Test
    public void aWearerWithoutALongitudeGetsANewSafeAreaPinnedByMovingTheMap() throws Exception {
        // Adds a latest point that has a latitude but an empty longitude, so the wearer has no
        // usable position. The editor then asks the user to move the map and draws no circle.
        changeData(data -> {
            com.alibaba.fastjson.JSONObject point = new com.alibaba.fastjson.JSONObject();
            point.put("GPSTime", "2099-01-01 08:00:00");
            point.put("Lat", "39.95");
            point.put("Lon", "");
            data.getJSONArray("objects").getJSONObject(0).getJSONArray("Track").add(point);
        });
        SafeAreaActivity safeArea = loggedIn(SafeAreaActivity.class);
        click(safeArea, R.id.iv_ab_right_btn);
        SafeAreaAddActivity add = next(SafeAreaAddActivity.class);
        assertEquals("请移动地图选择中心点", ShadowToast.getTextOfLatestToast());
        assertEquals(0, overlays(add.mBaiduMap, Circle.class).size());
    }

    @Test
    public void anEditedSafeAreaKeepsItsNameAndTakesTheNewRadius() throws Exception {
        SafeAreaActivity safeArea = loggedIn(SafeAreaActivity.class);
        // The first menu item of row 0 opens the editor for that fence at its 300 m radius, and
        // one tap on minus takes it to 250.
        swipeMenu((ListView) safeArea.findViewById(R.id.lv_fences), 0, 0);
        SafeAreaAddActivity add = next(SafeAreaAddActivity.class);
        assertEquals("半径300米", text(add, R.id.tv_radius_desc));
        click(add, R.id.iv_seekbar_minus);
        click(add, R.id.tv_set_safe_area_btn);
        SafeAreaAddInfoActivity info = next(SafeAreaAddInfoActivity.class);
        // The name is carried into the info screen, so submitting without retyping it keeps it.
        assertEquals("学校", ((TextView) info.findViewById(R.id.tv_safe_area_name)).getText().toString());
        click(info, R.id.btn_submit);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        View row = row((ListView) safeArea.findViewById(R.id.lv_fences), 0);
        assertEquals("半径：250米", text(row, R.id.tv_radius));
        assertEquals("学校", text(row, R.id.tv_name));
    }

    @Test
    public void todaysTrackPlaysBackToItsEndAndATappedPointShowsItsAddress() throws Exception {
        MainActivity main = loggedIn(MainActivity.class);
        click(main, R.id.rl_menu_trajectory);
        TrackPlayBackActivity track = next(TrackPlayBackActivity.class);
        // Two taps on the speed button set the playback speed before the test waits for the end
        // toast.
        click(track, R.id.btn_speed_factor);
        click(track, R.id.btn_speed_factor);
        idleUntil(() -> "轨迹回放结束".equals(ShadowToast.getTextOfLatestToast()));
        List<Marker> markers = overlays(track.mBaiduMap, Marker.class);
        assertEquals("起点", markers.get(0).getTitle());
        // After playback ends, the start marker comes first, and today's track in the server data
        // gives 14 markers and 11 line segments.
        assertEquals(14, markers.size());
        assertEquals(11, overlays(track.mBaiduMap, Polyline.class).size());

        // Keeps the last marker whose z-index is 6, which is the point tapped below. If no marker
        // has that index it stays null, and the test fails.
        Marker point = null;
        for (Marker marker : markers) {
            point = marker.getZIndex() == 6 ? marker : point;
        }
        // Zooming in to 19 on that point lets the tap below land on it and not on a neighbour.
        track.mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point.getPosition(), 19));
        Point at = track.mBaiduMap.getProjection().toScreenLocation(point.getPosition());
        long now = SystemClock.uptimeMillis();
        View map = track.findViewById(R.id.mapView);
        // A down and an up event at the same time and place make a tap just above the point's
        // screen location.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 2, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y - 2, 0));
        idle();
        // The tap opens an info window with the point's time and its address, written as
        // coordinates.
        View window = track.mBaiduMap.getInfoWindow().getView();
        assertTrue(text(window, R.id.tv_time).endsWith("11:40:00"));
        assertEquals("位置：东经116.40980, 北纬39.91680附近", text(window, R.id.tv_car_location));
    }

    /** The cell below the view of the given day (0: today) of the month it shows. */
    private static CalendarCellView dayCell(View view, int day) {
        // A cell matches when it belongs to the month shown and is either today (day 0) or shows
        // the given day number. Children are searched depth first, in order, and the first match
        // wins; null means none.
        if (view instanceof CalendarCellView && ((CalendarCellView) view).isCurrentMonth() && (day == 0
                ? ((CalendarCellView) view).isToday()
                : ((CalendarCellView) view).getDayOfMonthTextView().getText().toString().equals(String.valueOf(day)))) {
            return (CalendarCellView) view;
        }
        // The condition also checks the type, so a view that is not a ViewGroup ends the loop at
        // once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CalendarCellView cell = dayCell(((ViewGroup) view).getChildAt(i), day);
            if (cell != null) {
                return cell;
            }
        }
        return null;
    }

    /** Picks the day from the title's calendar. */
    private static void pickDay(TrackPlayBackActivity track, Calendar day) throws Exception {
        // Tapping the title opens the calendar popup. It is measured and laid out at 480 by 720 so
        // that its cells exist and can be searched.
        click(track, R.id.tv_ab_title);
        View calendar = ((PopupWindow) field(track, "mCalenderPopupWindow")).getContentView();
        calendar.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 480, 720);
        // Today's cell is found first, and its parents are climbed up to the MonthView. The wanted
        // day is then looked up in that month alone, because other months in the calendar have
        // their own cell with the same number.
        View thisMonth = dayCell(calendar, 0);
        while (!(thisMonth instanceof MonthView)) {
            thisMonth = (View) thisMonth.getParent();
        }
        dayCell(thisMonth, day.get(Calendar.DATE)).performClick();
        idle();
        // The title then shows the picked day as MM-dd.
        assertEquals(new SimpleDateFormat("MM-dd").format(day.getTime()),
                ((TextView) track.findViewById(R.id.tv_ab_title)).getText().toString());
    }

    @Test
    public void playbackPausesAndResumesAndAnotherDayComesFromTheCalendar() throws Exception {
        Calendar day = Calendar.getInstance();
        // Picks a neighbour of today in the same month: tomorrow in the first two days of the
        // month, yesterday otherwise. That keeps its cell in the month the calendar opens on.
        day.add(Calendar.DATE, day.get(Calendar.DATE) <= 2 ? 1 : -1);
        Calendar emptyDay = (Calendar) day.clone();
        // Steps one more day away from today in the same direction, so this day has no points and
        // is still in the same month. On the 1st this gives the 2nd and 3rd; on the 10th, the 9th
        // and 8th.
        emptyDay.add(Calendar.DATE, day.after(Calendar.getInstance()) ? 1 : -1);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        // Adds three points on that day at 08:00, 08:01 and 08:02, with latitudes 39.950, 39.951
        // and 39.952.
        changeData(data -> {
            for (int i = 0; i < 3; i++) {
                com.alibaba.fastjson.JSONObject item = new com.alibaba.fastjson.JSONObject();
                item.put("GPSTime", date + " 08:0" + i + ":00");
                item.put("Lat", "39.95" + i);
                item.put("Lon", "116.35" + i);
                item.put("PosMode", "精确定位");
                item.put("Voltage", "80");
                item.put("GPSSignal", "4");
                item.put("GSMSignal", "5");
                data.getJSONArray("objects").getJSONObject(0).getJSONArray("Track").add(item);
            }
        });
        MainActivity main = loggedIn(MainActivity.class);
        click(main, R.id.rl_menu_trajectory);
        TrackPlayBackActivity track = next(TrackPlayBackActivity.class);
        click(track, R.id.btn_speed_factor);
        click(track, R.id.btn_speed_factor);
        // Waits until playback has drawn at least four markers, then pauses it.
        idleUntil(() -> overlays(track.mBaiduMap, Marker.class).size() >= 4);
        click(track, R.id.btn_startorstop);
        int drawn = overlays(track.mBaiduMap, Marker.class).size();
        // A real second passes and the looper is drained; the marker count must not change while
        // playback is paused.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(drawn, overlays(track.mBaiduMap, Marker.class).size());
        click(track, R.id.btn_startorstop);
        idleUntil(() -> "轨迹回放结束".equals(ShadowToast.getTextOfLatestToast()));

        // Resets the toasts so the wait below sees the end toast for the new day and not the old
        // one.
        ShadowToast.reset();
        pickDay(track, day);
        idleUntil(() -> "轨迹回放结束".equals(ShadowToast.getTextOfLatestToast()));
        List<Polyline> lines = overlays(track.mBaiduMap, Polyline.class);
        // Three points give two segments of two points each, and the first segment starts at
        // 39.950.
        assertEquals(2, lines.size());
        assertEquals(39.95, lines.get(0).getPoints().get(0).latitude, 1e-6);
        assertEquals(2, lines.get(0).getPoints().size());

        // Starting again after the end and then pausing leaves the replay thread waiting. Picking
        // a day with no points must clear the map and let that thread end.
        click(track, R.id.btn_startorstop);
        click(track, R.id.btn_startorstop);
        // The paused replay thread is read from the activity's field before the day changes.
        Thread pausedReplay = (Thread) field(track, "chongxinPlayBackThread");
        idleUntil(() -> pausedReplay.getState() == Thread.State.WAITING);
        pickDay(track, emptyDay);
        idleUntil(() -> "当天没有轨迹数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, track.mBaiduMap.getOverlays().size());
        idleUntil(() -> !pausedReplay.isAlive());
    }

    @Test
    public void aTrackOfAsManyPointsAsTheSeekBarHoldsStartsPlaying() throws Exception {
        // Replaces the wearer's track with 101 points one minute apart, from 00:00 to 01:40 (i /
        // 60 and i % 60), with the longitude growing by 0.001 each time.
        changeData(data -> {
            com.alibaba.fastjson.JSONArray points = new com.alibaba.fastjson.JSONArray();
            for (int i = 0; i < 101; i++) {
                com.alibaba.fastjson.JSONObject item = new com.alibaba.fastjson.JSONObject();
                item.put("GPSTime", String.format("today %02d:%02d:00", i / 60, i % 60));
                item.put("Lat", "39.9");
                item.put("Lon", String.valueOf(116.3 + i / 1000.0));
                item.put("PosMode", "精确定位");
                item.put("Voltage", "80");
                item.put("GPSSignal", "4");
                item.put("GSMSignal", "5");
                points.add(item);
            }
            data.getJSONArray("objects").getJSONObject(0).put("Track", points);
        });
        MainActivity main = loggedIn(MainActivity.class);
        click(main, R.id.rl_menu_trajectory);
        TrackPlayBackActivity track = next(TrackPlayBackActivity.class);
        click(track, R.id.btn_speed_factor);
        click(track, R.id.btn_speed_factor);
        idleUntil(() -> overlays(track.mBaiduMap, Marker.class).size() >= 4);
        // With four markers drawn, exactly one line exists so far, so playback has started from
        // the first point.
        assertEquals(1, overlays(track.mBaiduMap, Polyline.class).size());
    }

    @Test
    public void anOfflineCityIsDownloadedPausedAndRemoved() throws Exception {
        SettingsActivity settings = loggedIn(SettingsActivity.class);
        click(settings, R.id.rl_settings_offline_map);
        OfflineMapActivity offline = next(OfflineMapActivity.class);
        ListView cities = (ListView) offline.findViewById(R.id.allcitylist);
        assertEquals("北京市", text(row(cities, 0), R.id.tv_name));
        // Downloading the first city moves it into the local list in the downloading state.
        row(cities, 0).findViewById(R.id.iv_download).performClick();
        ListView local = (ListView) offline.findViewById(R.id.localmaplist);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.localmap_layout).getVisibility());
        assertEquals("正在下载", text(row(local, 0), R.id.state));
        // Just over a second of looper time brings the download to 40%.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("40%", text(row(local, 0), R.id.ratio));
        // The same button pauses the download: three more seconds leave it at 40%. Pressing it
        // again and running two seconds finishes it at 100%.
        row(local, 0).findViewById(R.id.start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("暂停", text(row(local, 0), R.id.state));
        assertEquals("40%", text(row(local, 0), R.id.ratio));
        row(local, 0).findViewById(R.id.start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("已下载", text(row(local, 0), R.id.state));
        assertEquals("100%", text(row(local, 0), R.id.ratio));
        // Removing the city empties the local list.
        row(local, 0).findViewById(R.id.remove).performClick();
        assertEquals(0, local.getCount());
    }

    @Test
    public void aScreenshotOfTheTrackGoesToTheShareService() throws Exception {
        MainActivity main = loggedIn(MainActivity.class);
        click(main, R.id.rl_menu_trajectory);
        TrackPlayBackActivity track = next(TrackPlayBackActivity.class);
        // The right action button shows a toast and then takes the screenshot. Three seconds of
        // looper time let it reach the share service with a bitmap and a title.
        click(track, R.id.iv_ab_right_btn);
        assertEquals("正在截屏，请稍候…", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        UMSocialService shared = UMSocialService.getLastShared();
        assertEquals("【小星】", shared.getTitle());
        assertNotNull(shared.getMedia().getBitmap());
    }
}
