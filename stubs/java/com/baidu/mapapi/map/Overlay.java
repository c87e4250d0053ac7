/* Stand-in for the Baidu map SDK (see SDKInitializer): something drawn on the map. */
package com.baidu.mapapi.map;

public class Overlay {

    final BaiduMap mMap;
    int mZIndex;
    private boolean mVisible = true;

    Overlay(BaiduMap map, int zIndex) {
        mMap = map;
        mZIndex = zIndex;
    }

    public void remove() {
        mMap.removeOverlay(this);
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public int getZIndex() {
        return mZIndex;
    }
}
