package com.prilalio.life365;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.MyVolley;
import com.prilalio.life365.bean.MGObject;
import com.prilalio.life365.bean.Msg;
import com.prilalio.life365.bean.User;
import com.prilalio.life365.ui.BaseActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simple.eventbus.EventBus;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.concurrent.Callable;

import life365.stub.Life365Server;

/**
 * Runs the app against the server replacement of stubs/server, which the life365.server setting
 * points the app at. Each test starts from the data file and from no logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static Life365Server sServer;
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
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
