package com.prilalio.life365;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.MyVolley;
import com.prilalio.life365.bean.MGObject;
import com.prilalio.life365.bean.Msg;
import com.prilalio.life365.bean.User;
import com.prilalio.life365.ui.BaseActivity;
import com.prilalio.life365.ui.SplashActivity;
import life365.stub.Life365Server;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.simple.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * Runs the app against the server replacement of stubs/server, which the life365.server setting
 * points the app at. Each test starts from the data file and from no logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static Life365Server sServer;
    private static final List<ActivityController<?>> sStarted = new ArrayList<ActivityController<?>>();
    protected Life365Server server;

    @Before
    public void startFromTheDataFile() throws Exception {
        String data = new String(Files.readAllBytes(Paths.get("stubs/server-data.json")), StandardCharsets.UTF_8);
        if (sServer == null) {
            sServer = new Life365Server(data, 0);
            System.setProperty("life365.server", sServer.address());
        }
        sServer.load(data);
        server = sServer;
        BaseActivity.mCurUser = null;
        BaseActivity.mCurObject = null;
        BaseActivity.mUserObjList = null;
        ApiClient.setToken(null);
        ApiClient.setListeners(null, null, null);
        for (Class<?> bean : new Class<?>[]{User.class, MGObject.class, Msg.class}) {
            for (Field field : bean.getDeclaredFields()) {
                if (field.getName().endsWith("Dao")) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        ((Collection<?>) field(EventBus.getDefault(), "mSubscribers")).clear();
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // the device plays every sound of the app, a second long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** A provider of the device's, answering nothing unless a subclass says otherwise. */
    public abstract static class DeviceProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The device's media provider, as far as the platform uses it when an app that targets an old
     * SDK hands a file to the camera: the file is scanned and handed on as it is.
     */
    public static class MediaScanner extends DeviceProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }

    /** Reloads the server with the data file changed by the given code. */
    protected void changeData(Consumer<com.alibaba.fastjson.JSONObject> change) throws IOException {
        com.alibaba.fastjson.JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server-data.json")), StandardCharsets.UTF_8));
        change.accept(data);
        server.load(data.toJSONString());
    }

    /** Opens the app from the launcher and waits out the splash screen. */
    protected static void splash() {
        start(SplashActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idle();
    }

    /** Starts the activity as the system does, through onResume. */
    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity,
                intent.setClass(RuntimeEnvironment.getApplication(), activity)).setup();
        sStarted.add(controller);
        idle();
        return controller.get();
    }

    /** Ends every screen the test started, so that none of them acts in the next test. */
    @After
    public void destroyTheScreens() {
        for (ActivityController<?> controller : sStarted) {
            controller.pause().stop().destroy();
        }
        sStarted.clear();
    }

    /** Starts the activity that the app asked for last, which must be of the given class. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    /** Logs in as the user of the data file and starts the screen with that user's first wearer. */
    protected <T extends Activity> T loggedIn(Class<T> activity) throws Exception {
        return loggedIn(activity, "13800138000");
    }

    /** Logs in as the given user of the data file (password 123456) and starts the screen. */
    protected <T extends Activity> T loggedIn(Class<T> activity, String userName) throws Exception {
        final JSONObject[] reply = new JSONObject[1];
        ApiClient.loginInternel(userName, "123456", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                reply[0] = response;
            }
        }, null);
        idle();
        User user = JSON.parseObject(reply[0].getJSONObject("result").toString(), User.class);
        user.setUserPwdPlain("123456");
        BaseActivity.mCurUser = user;
        ApiClient.setToken(user.getAuthToken());
        ApiClient.getUserObjList(user.getUserId(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                reply[0] = response;
            }
        }, null);
        idle();
        if (reply[0].getInt("error") == 0) {
            BaseActivity.mUserObjList = JSON.parseArray(reply[0].getJSONObject("result").getJSONArray("objects").toString(), MGObject.class);
            BaseActivity.mCurObject = BaseActivity.mUserObjList.get(0);
        }
        return start(activity, new Intent());
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The list's row at the position, scrolled into view. */
    protected static View row(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Swipes the list row to the left and taps the swipe menu's item. */
    protected static void swipeMenu(ListView list, int position, int item) {
        View row = row(list, position);
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, y, 0));
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(item).performClick();
        idle();
    }

    /** Taps the row that opens a time picker, sets the time and confirms it. */
    protected static void setTime(Activity activity, int row, int hour, int minute) {
        click(activity, row);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps a button of the app's dialog. */
    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The last line the server printed for a phone or a watch, from its last space on. */
    protected String lastSentCode() {
        List<String> console = server.console();
        String line = console.get(console.size() - 1);
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    protected static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Runs the main looper until every request to the server has been answered and delivered. */
    protected static void idle() {
        try {
            long end = System.currentTimeMillis() + 10000;
            Collection<?> inFlight = (Collection<?>) field(MyVolley.getRequestQueue(), "mCurrentRequests");
            do {
                shadowOf(Looper.getMainLooper()).idle();
                if (inFlight.isEmpty()) {
                    return;
                }
                Thread.sleep(10);
            } while (System.currentTimeMillis() < end);
            throw new AssertionError("requests still in flight: " + inFlight);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
