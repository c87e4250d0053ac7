/* Stand-in for the Baidu map SDK (see SDKInitializer): an icon at a point of the map. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Position and icon can be changed; setToTop hands the reordering to its map.
 */
public class Marker extends Overlay {

    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private final String mTitle;

    Marker(BaiduMap map, MarkerOptions options) {
        super(map, options.mZIndex);
        mPosition = options.mPosition;
        mIcon = options.mIcon;
        mTitle = options.mTitle;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setToTop() {
        mMap.bringToTop(this);
    }
}
