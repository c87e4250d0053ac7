/*
 * Stand-in for the Baidu map SDK's search service (see com.baidu.mapapi.SDKInitializer): the
 * geocoding service is not rebuilt. A reverse geocode answers, on the main thread, with an address
 * made from the coordinates it is given.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class GeoCoder {

    private OnGetGeoCoderResultListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(String.format(Locale.US, "北纬%.5f, 东经%.5f", option.mLocation.latitude, option.mLocation.longitude));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /** Ends the service: results still on their way reach no listener. */
    public void destroy() {
        mListener = null;
    }
}
