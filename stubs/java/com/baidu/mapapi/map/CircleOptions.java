/* Stand-in for the Baidu map SDK (see SDKInitializer): the description of a circle. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class CircleOptions extends OverlayOptions {

    LatLng mCenter;
    int mRadius;
    int mFillColor;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    public CircleOptions radius(int radius) {
        mRadius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    /**
     * This stub ignores the stroke, unlike the Baidu SDK, which draws the circle's outline with
     * it.
     */
    public CircleOptions stroke(Stroke stroke) {
        return this;
    }

    @Override
    Overlay create(BaiduMap map) {
        return new Circle(map, this);
    }
}
