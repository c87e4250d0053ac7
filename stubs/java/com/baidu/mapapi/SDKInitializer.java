/*
 * Stand-in for the Baidu map SDK, which no registry serves: the map renderer and its services are
 * not rebuilt. initialize() keeps the application context that the map parts load resources with.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
