/* Stand-in for the Baidu map SDK (see SDKInitializer): a line through points. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Polyline extends Overlay {

    private final List<LatLng> mPoints;
    private final int mColor;
    private final int mWidth;

    Polyline(BaiduMap map, PolylineOptions options) {
        // Fixed at 0: these options, unlike the SDK's, carry no zIndex.
        super(map, 0);
        mPoints = new ArrayList<LatLng>(options.mPoints);
        mColor = options.mColor;
        mWidth = options.mWidth;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public int getColor() {
        return mColor;
    }

    public int getWidth() {
        return mWidth;
    }
}
