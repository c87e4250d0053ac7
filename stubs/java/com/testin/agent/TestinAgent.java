/*
 * Stand-in for the Testin crash-reporting SDK, which no registry serves: the reporting service is
 * not rebuilt. init() only records that the app set it up.
 */
package com.testin.agent;

import android.content.Context;

public class TestinAgent {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return sContext != null;
    }
}
