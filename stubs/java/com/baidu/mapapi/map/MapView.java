/*
 * Stand-in for the Baidu map SDK (see SDKInitializer): the map view. It draws no tiles; it draws
 * the overlays that its BaiduMap holds, as plain shapes, where the map status puts them, and hands
 * a tap on it to the BaiduMap.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Only a lifted finger is handled, as a tap: drags and pinches, unlike in the SDK's view, neither
 * pan nor zoom.
 */
public class MapView extends View {

    private final BaiduMap mMap = new BaiduMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * Empty here; the SDK's view shows or hides its zoom buttons.
     */
    public void showZoomControls(boolean show) {
    }

    /**
     * Empty, like onPause; the SDK's view pauses and resumes its map drawing here.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mMap.tap(new Point((int) event.getX(), (int) event.getY()));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mMap.getMapType() == BaiduMap.MAP_TYPE_SATELLITE ? 0xff4e5d4a : 0xffe8e4d8);
        Projection projection = mMap.getProjection();
        for (Overlay overlay : mMap.getOverlays()) {
            if (!overlay.isVisible()) {
                continue;
            }
            if (overlay instanceof Circle) {
                Circle circle = (Circle) overlay;
                Point c = projection.toScreenLocation(circle.getCenter());
                mPaint.setColor(circle.getFillColor());
                canvas.drawCircle(c.x, c.y, projection.metersToPixels(circle.getRadius()), mPaint);
            } else if (overlay instanceof Polyline) {
                Polyline line = (Polyline) overlay;
                mPaint.setColor(line.getColor());
                mPaint.setStrokeWidth(line.getWidth());
                for (int i = 1; i < line.getPoints().size(); i++) {
                    Point a = projection.toScreenLocation(line.getPoints().get(i - 1));
                    Point b = projection.toScreenLocation(line.getPoints().get(i));
                    canvas.drawLine(a.x, a.y, b.x, b.y, mPaint);
                }
            } else if (overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                if (marker.getIcon() != null && marker.getIcon().getBitmap() != null) {
                    Point p = projection.toScreenLocation(marker.getPosition());
                    canvas.drawBitmap(marker.getIcon().getBitmap(),
                            p.x - marker.getIcon().getBitmap().getWidth() / 2f,
                            p.y - marker.getIcon().getBitmap().getHeight(), null);
                }
            }
        }
    }
}
