/* Stand-in for the Baidu map SDK (see SDKInitializer): a change of the map status. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Makes the next status; a bounds box sets its centre and a whole-level zoom that fits the view.
 */
public class MapStatusUpdate {

    private final LatLng mTarget;
    private final LatLngBounds mBounds;
    private final Float mZoom;
    private final float mZoomBy;

    MapStatusUpdate(LatLng target, LatLngBounds bounds, Float zoom, float zoomBy) {
        mTarget = target;
        mBounds = bounds;
        mZoom = zoom;
        mZoomBy = zoomBy;
    }

    MapStatus apply(MapStatus status, int width, int height) {
        LatLng target = mTarget != null ? mTarget : status.target;
        float zoom = mZoom != null ? mZoom : status.zoom + mZoomBy;
        if (mBounds != null) {
            target = mBounds.getCenter();
            double lngSpan = Math.max(mBounds.northeast.longitude - mBounds.southwest.longitude, 1e-6);
            double latSpan = Math.max(mBounds.northeast.latitude - mBounds.southwest.latitude, 1e-6);
            double perDegree = Math.min(width / lngSpan, height / latSpan);
            zoom = (float) Math.floor(Math.log(perDegree * 360 / 256) / Math.log(2));
        }
        return new MapStatus(target, zoom);
    }
}
