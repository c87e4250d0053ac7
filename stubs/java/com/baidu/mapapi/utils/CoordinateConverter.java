/*
 * Stand-in for the Baidu map SDK (see SDKInitializer). The stand-in map draws in the coordinates
 * it is given, so converting a GPS point to it gives the same point.
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {

    public enum CoordType {
        GPS, COMMON
    }

    private LatLng mPoint;

    public CoordinateConverter coord(LatLng point) {
        mPoint = point;
        return this;
    }

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public LatLng convert() {
        return mPoint == null ? null : new LatLng(mPoint.latitude, mPoint.longitude);
    }
}
