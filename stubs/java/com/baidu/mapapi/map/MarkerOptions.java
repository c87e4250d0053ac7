/* Stand-in for the Baidu map SDK (see SDKInitializer): the description of a marker. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

    LatLng mPosition;
    BitmapDescriptor mIcon;
    String mTitle;
    int mZIndex;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    /**
     * Ignored, as is perspective; the view always puts the icon's bottom centre on the point.
     */
    public MarkerOptions anchor(float anchorX, float anchorY) {
        return this;
    }

    public MarkerOptions perspective(boolean perspective) {
        return this;
    }

    @Override
    Overlay create(BaiduMap map) {
        return new Marker(map, this);
    }
}
