/*
 * Base class for screens with a map. A subclass calls initBaiduMapSettings with its MapView; after
 * that, the lifecycle overrides forward resume, pause and destroy to the view. Until then mMapView
 * is null and the forwards are skipped.
 */
package com.prilalio.life365.ui;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.prilalio.life365.utils.SettingsPref;

/**
 * 带地图的界面的基类：地图的生命周期跟随界面，地图类型使用设置中的卫星图开关
 */
public abstract class MapBaseActivity extends BaseActivity {

	protected MapView mMapView;
	protected BaiduMap mBaiduMap;

	protected void initBaiduMapSettings(MapView mapView) {
		mMapView = mapView;
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		// The map type follows the saved satellite setting, which MainActivity writes.
		mBaiduMap.setMapType(SettingsPref.getInstance().isMapSatellite()
				? BaiduMap.MAP_TYPE_SATELLITE : BaiduMap.MAP_TYPE_NORMAL);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMapView != null) {
			mMapView.onDestroy();
		}
	}
}
