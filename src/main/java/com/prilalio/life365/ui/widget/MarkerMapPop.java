/*
 * Keeps one marker on a Baidu map at an object's latest reported position. The marker's icon is
 * drawn from an inflated layout that holds a round avatar. showInfo converts GPS latitude and
 * longitude strings into map coordinates, creates the marker on the first call and moves and
 * re-icons it on later calls, then animates the map to centre on the point. The avatar loads
 * asynchronously through the shared ImageLoader that the constructor configures. Its callback
 * rebuilds the icon with the loaded bitmap and places the marker at mMarkerPos.
 */
package com.prilalio.life365.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.prilalio.life365.R;
import com.prilalio.life365.bean.LocData;
import com.prilalio.life365.bean.MGObject;
import com.prilalio.life365.utils.StringUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 地图标记
 */
public class MarkerMapPop {

	private Context mContext;

	private View mMarkerView;

	private CircleImageView mMarkerAvatarView;

	/**
	 * Null until the first successful showInfo; later calls move this same marker instead of
	 * adding another overlay.
	 */
	private Marker mMarker;
	// 最近一次定位的标记位置，头像加载完成时标记放在这里，不回到较早的位置
	private LatLng mMarkerPos;

	/**
	 * 地图覆盖视图
	 */
	private BitmapDescriptor mBitmapDescriptor;

	private BaiduMap mBaiduMap;

	private ImageLoader mImageLoader;

	private DisplayImageOptions mDisplayImageOptions;

	public MarkerMapPop(BaiduMap baiduMap, Context context) {

		this.mBaiduMap = baiduMap;
		this.mContext = context;

		// LIFO order loads the most recently requested image first. The lowered thread priority
		// keeps decoding below normal priority, and MD5 file names key the disk cache.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(mContext).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();

		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(configuration);

		// RGB_565 drops the alpha channel and uses two bytes per pixel; images are cached both in
		// memory and on disk.
		mDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 在地图上显示对象的位置标记
	 * 
	 * @param curObj
	 * @param trackData
	 */
	public void showInfo(final MGObject curObj, LocData trackData) {

		// Missing map, data or either coordinate returns without changing the marker. Non-numeric
		// coordinate text makes parseDouble throw NumberFormatException, which is not caught here.
		if (mBaiduMap == null || trackData == null || StringUtils.isEmpty(trackData.getLat()) || StringUtils.isEmpty(trackData.getLon())) {
			return;
		}

		CoordinateConverter converter = new CoordinateConverter();
		// Input is treated as GPS coordinates and converted into the map's own coordinate system
		// before use.
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(new LatLng(Double.parseDouble(trackData.getLat()), Double.parseDouble(trackData.getLon())));
		final LatLng positionLatLng = converter.convert();
		if (positionLatLng != null) {

			mMarkerView = View.inflate(mContext, R.layout.layout_map_marker, null);
			mMarkerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mMarkerAvatarView = (CircleImageView) mMarkerView.findViewById(R.id.civ_avatar);
			// fromView takes a bitmap snapshot of the view, so later changes to mMarkerView don't
			// reach the marker. This is why the avatar callback inflates a fresh view and calls
			// setIcon.
			mBitmapDescriptor = BitmapDescriptorFactory.fromView(mMarkerView);
			if (mMarker == null) {
				// The anchor (0.5, 1.0) puts the icon's bottom centre on the point, and zIndex
				// 1000 draws the marker above overlays with a lower z-index.
				mMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(positionLatLng).icon(mBitmapDescriptor).perspective(true).zIndex(1000).anchor(0.5f, 1.0f));
			} else {
				mMarkerView = View.inflate(mContext, R.layout.layout_map_marker, null);
				mMarkerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				mMarkerAvatarView = (CircleImageView) mMarkerView.findViewById(R.id.civ_avatar);
				mBitmapDescriptor = BitmapDescriptorFactory.fromView(mMarkerView);
				mMarker.setPosition(positionLatLng);
				mMarker.setToTop();
				mMarker.setIcon(mBitmapDescriptor);
			}
			// The avatar loads asynchronously. Until it arrives, the marker shows the layout
			// without the avatar. The callback redraws it at the latest position.
			mMarkerPos = positionLatLng;
			// curObj must be non-null, since its avatar URI is read here.
			mImageLoader.loadImage(curObj.getAvatarImage(), mDisplayImageOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					mMarkerView = View.inflate(mContext, R.layout.layout_map_marker, null);
					mMarkerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					mMarkerAvatarView = (CircleImageView) mMarkerView.findViewById(R.id.civ_avatar);
					mMarkerAvatarView.setImageBitmap(loadedImage);
					mBitmapDescriptor = BitmapDescriptorFactory.fromView(mMarkerView);
					mMarker.setPosition(mMarkerPos);
					mMarker.setToTop();
					mMarker.setIcon(mBitmapDescriptor);
				}
			});
			// The map recentres on every call without waiting for the avatar to load.
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(positionLatLng));
		}
	}
}
