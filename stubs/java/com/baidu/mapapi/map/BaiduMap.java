/*
 * Stand-in for the Baidu map SDK (see SDKInitializer): the map controller. It keeps the overlays,
 * the map status, the listeners and the info window it is given, so that what the app put on the
 * map can be read back. A status change calls the status listener after the move; a tap
 * on the map view (MapView) calls every marker-click or map-click listener that was set.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final MapView mMapView;
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
    private InfoWindow mInfoWindow;
    private OnMapStatusChangeListener mStatusListener;
    private final List<OnMarkerClickListener> mMarkerClickListeners = new ArrayList<OnMarkerClickListener>();
    private final List<OnMapClickListener> mMapClickListeners = new ArrayList<OnMapClickListener>();
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mTrafficEnabled;

    BaiduMap(MapView mapView) {
        mMapView = mapView;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create(this);
        mOverlays.add(overlay);
        mMapView.invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        mOverlays.remove(overlay);
        mMapView.invalidate();
    }

    void bringToTop(Overlay overlay) {
        if (mOverlays.remove(overlay)) {
            mOverlays.add(overlay);
        }
    }

    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(mOverlays);
    }

    public void clear() {
        mOverlays.clear();
        mInfoWindow = null;
        mMapView.invalidate();
    }

    /**
     * Moves the map, unless it stands there already. The status listener hears of the move once the
     * move has been drawn, on the main thread, as after an animation.
     */
    public void setMapStatus(MapStatusUpdate update) {
        final MapStatus from = mStatus;
        final MapStatus to = update.apply(mStatus, width(), height());
        if (to.zoom == from.zoom && to.target.latitude == from.target.latitude
                && to.target.longitude == from.target.longitude) {
            return;
        }
        mStatus = to;
        mMapView.invalidate();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mStatusListener != null) {
                    mStatusListener.onMapStatusChangeStart(from);
                    mStatusListener.onMapStatusChange(to);
                    mStatusListener.onMapStatusChangeFinish(to);
                }
            }
        });
    }

    /**
     * In this stub the map moves at once through setMapStatus, with no animation, unlike the Baidu
     * SDK, which animates the move.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /**
     * This stub ignores durationMs and moves at once, unlike the Baidu SDK, which animates the
     * move over that many milliseconds.
     */
    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public Projection getProjection() {
        return new Projection(mStatus, width(), height());
    }

    int width() {
        return mMapView.getWidth() > 0 ? mMapView.getWidth() : 480;
    }

    int height() {
        return mMapView.getHeight() > 0 ? mMapView.getHeight() : 800;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListeners.add(listener);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListeners.add(listener);
    }

    /** A tap at a view point: on the topmost marker whose icon is there, or else on the map. */
    void tap(Point point) {
        for (int i = mOverlays.size() - 1; i >= 0; i--) {
            Overlay overlay = mOverlays.get(i);
            if (overlay instanceof Marker && overlay.isVisible() && ((Marker) overlay).getIcon() != null) {
                Marker marker = (Marker) overlay;
                Point at = getProjection().toScreenLocation(marker.getPosition());
                Bitmap icon = marker.getIcon().getBitmap();
                if (Math.abs(point.x - at.x) <= icon.getWidth() / 2 && point.y <= at.y && at.y - point.y <= icon.getHeight()) {
                    for (OnMarkerClickListener listener : new ArrayList<OnMarkerClickListener>(mMarkerClickListeners)) {
                        listener.onMarkerClick(marker);
                    }
                    return;
                }
            }
        }
        LatLng at = getProjection().fromScreenLocation(point);
        for (OnMapClickListener listener : new ArrayList<OnMapClickListener>(mMapClickListeners)) {
            listener.onMapClick(at);
        }
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        mInfoWindow = infoWindow;
    }

    public void hideInfoWindow() {
        mInfoWindow = null;
    }

    public InfoWindow getInfoWindow() {
        return mInfoWindow;
    }

    public void setMapType(int mapType) {
        mMapType = mapType;
        mMapView.invalidate();
    }

    public int getMapType() {
        return mMapType;
    }

    /**
     * This stub only records the flag, unlike the Baidu SDK, which shows or hides the traffic
     * layer on the map.
     */
    public void setTrafficEnabled(boolean enabled) {
        mTrafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return mTrafficEnabled;
    }

    public void snapshot(final SnapshotReadyCallback callback) {
        final Bitmap bitmap = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
        mMapView.draw(new Canvas(bitmap));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(bitmap);
            }
        });
    }
}
