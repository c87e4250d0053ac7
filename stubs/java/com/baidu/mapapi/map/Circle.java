/* Stand-in for the Baidu map SDK (see SDKInitializer): a circle of a radius in metres. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Circle extends Overlay {

    private LatLng mCenter;
    private int mRadius;
    private final int mFillColor;

    Circle(BaiduMap map, CircleOptions options) {
        super(map, 0);
        mCenter = options.mCenter;
        mRadius = options.mRadius;
        mFillColor = options.mFillColor;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public void setCenter(LatLng center) {
        mCenter = center;
    }

    public int getRadius() {
        return mRadius;
    }

    public void setRadius(int radius) {
        mRadius = radius;
    }

    public int getFillColor() {
        return mFillColor;
    }
}
