/*
 * Drives ApiClient's login and wearer-list calls against the test server and reads the raw JSON
 * replies. A single shared listener stores each response in a one-slot array, so every call is
 * followed by idle() before that slot is read. A token from one login is set on ApiClient so that
 * later calls carry it. The last test shows that a request with a token replaced by a newer login
 * does not succeed, and that the global error handler then logs in again and swaps the token.
 */
package com.prilalio.life365.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalio.life365.AppTestCase;
import com.prilalio.life365.bean.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app and its server meet: through ApiClient, as the screens call it.
 */
public class ServerTest extends AppTestCase {

    /**
     * Written by the listener below; it is an array so the anonymous class can assign to it. Each
     * new response overwrites the previous one, so a test must read it before making the next
     * call.
     */
    private final JSONObject[] reply = new JSONObject[1];

    private final Response.Listener<JSONObject> keep = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            reply[0] = response;
        }
    };

    /**
     * Logs in with the given password and returns the AuthToken, or null when the reply's error is
     * not 0. It does not set the token on ApiClient; callers do that themselves.
     */
    private String login(String password) throws Exception {
        ApiClient.loginInternel("13800138000", password, null, keep, null);
        idle();
        return reply[0].getInt("error") == 0 ? reply[0].getJSONObject("result").getString("AuthToken") : null;
    }

    @Test
    public void theNextRequestCarriesTheLoginToken() throws Exception {
        ApiClient.setToken(login("123456"));
        ApiClient.getUserObjList(1, null, keep, null);
        idle();
        assertEquals(0, reply[0].getInt("error"));
        JSONObject watch = reply[0].getJSONObject("result").getJSONArray("objects").getJSONObject(0);
        assertEquals("小明", watch.getString("NickName"));
        assertEquals(true, watch.getBoolean("isManagement"));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        login("111111");
        assertEquals(3, reply[0].getInt("error"));
        assertEquals("密码错误", reply[0].getString("reason"));
    }

    @Test
    public void aStaleTokenLogsInAgainThroughTheGlobalErrorHandler() throws Exception {
        // Logging in twice in a row gives a newer token, which leaves the first one stale for the
        // request below.
        String stale = login("123456");
        login("123456");
        ApiClient.setToken(stale);
        final boolean[] ok = new boolean[1];
        ApiClient.getUserObjList(1, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ok[0] = true;
            }
        }, GlobalNetErrorHandler.getInstance(RuntimeEnvironment.getApplication(), new User("13800138000", "123456"), null));
        idle();
        // The success listener must not run for the stale request. Instead the handler replaces
        // the token and shows a toast asking the user to repeat the action.
        assertEquals(false, ok[0]);
        assertNotEquals(stale, ApiClient.getToken());
        assertEquals("已重新登录，请再操作一次", ShadowToast.getTextOfLatestToast());
        // Repeating the request with the refreshed token must succeed, and any error fails the
        // test at once.
        ApiClient.getUserObjList(1, null, keep, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                throw new AssertionError(error);
            }
        });
        idle();
        assertEquals(0, reply[0].getInt("error"));
    }
}
