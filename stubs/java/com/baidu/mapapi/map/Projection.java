/*
 * Stand-in for the Baidu map SDK (see SDKInitializer): turns map points into view pixels and back,
 * 256 * 2^zoom pixels to 360 degrees, with the status target at the centre of the view.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

    private final MapStatus mStatus;
    private final int mWidth;
    private final int mHeight;

    Projection(MapStatus status, int width, int height) {
        mStatus = status;
        mWidth = width;
        mHeight = height;
    }

    static double pixelsPerDegree(float zoom) {
        return 256 * Math.pow(2, zoom) / 360;
    }

    public Point toScreenLocation(LatLng point) {
        double scale = pixelsPerDegree(mStatus.zoom);
        return new Point((int) Math.round(mWidth / 2.0 + (point.longitude - mStatus.target.longitude) * scale),
                (int) Math.round(mHeight / 2.0 - (point.latitude - mStatus.target.latitude) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = pixelsPerDegree(mStatus.zoom);
        return new LatLng(mStatus.target.latitude - (point.y - mHeight / 2.0) / scale,
                mStatus.target.longitude + (point.x - mWidth / 2.0) / scale);
    }

    public float metersToPixels(double meters) {
        return (float) (meters / 111320 * pixelsPerDegree(mStatus.zoom));
    }
}
