/*
 * Shows one tracked object on a map as a marker with its avatar, and keeps a custom info bubble
 * floating above it in a separate FrameLayout overlay. showInfo converts the GPS coordinates to
 * the map's coordinate system, creates or moves the marker, and starts the avatar load. It then
 * fills the bubble's name, time, location-mode and battery fields, and asks for a reverse-geocoded
 * address when the stored GPS time allows it. Three map listeners share the bubble state: a marker
 * click toggles the bubble, a map click hides it, and each status change moves it or hides it
 * depending on whether the marker's screen point is inside the map view. The flags
 * isMarkerClickToHide, isMoveOutScreen and isInfoWindowShowUp decide whether the bubble may
 * reappear and whether its show-up animation replays.
 */
package com.prilalio.life365.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.bean.LocData;
import com.prilalio.life365.bean.MGObject;
import com.prilalio.life365.utils.DimenUtils;
import com.prilalio.life365.utils.MapPopAnimUtils;
import com.prilalio.life365.utils.SettingsPref;
import com.prilalio.life365.utils.StringUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyInfoWindow {
    private Context mContext;
    private MapView mMapView;
    private View mMarkerView;
    private CircleImageView mMarkerAvatarView;
    /**
     * Rebuilt from a freshly inflated marker view whenever the icon changes, because the
     * descriptor is a snapshot of the view at that moment; changing the old view afterwards would
     * not change the marker.
     */
    private BitmapDescriptor mBitmapDescriptor;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Only clicks on the current mMarker are handled, and only once the bubble exists. A visible
     * bubble is hidden, and isMarkerClickToHide then keeps later map movement from bringing it
     * back until the marker is clicked again.
     */
    private BaiduMap.OnMarkerClickListener mOnMarkerClickListener =
            new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if (mInfoWindow != null) {
                        if (mMarker != null && marker == mMarker) {
                            if (mInfoWindow.myinfoWindow.getVisibility() == View.VISIBLE) {
                                hideInfoWindow();
                                isMarkerClickToHide = true;
                            } else {
                                // The flag must be cleared before showInfoWindow, which returns
                                // early while it is still set.
                                isMarkerClickToHide = false;
                                showInfoWindow(mBaiduMap.getProjection()
                                        .toScreenLocation(marker.getPosition()));
                            }
                        }
                    }
                    return false;
                }
            };
    private BaiduMap mBaiduMap;
    /**
     * Set only by the marker click listener; a map click hides the bubble without setting it, so
     * the next status change with the marker on screen shows the bubble again.
     */
    private boolean isMarkerClickToHide;
    /**
     * Fires repeatedly while the map pans or zooms. The bubble's tag holds the converted marker
     * position written by setInfoWindow; before the first showInfo it is null and
     * mapStatusChangeCallBack returns at once.
     */
    private BaiduMap.OnMapStatusChangeListener mOnMapStatusChangeListener =
            new BaiduMap.OnMapStatusChangeListener() {
                @Override
                public void onMapStatusChangeStart(MapStatus mapStatus) {
                }

                @Override
                public void onMapStatusChange(MapStatus mapStatus) {
                    if (mInfoWindow != null) {
                        LatLng latLng = (LatLng) mInfoWindow.myinfoWindow.getTag();
                        mapStatusChangeCallBack(latLng);
                    }
                }

                @Override
                public void onMapStatusChangeFinish(MapStatus mapStatus) {
                }
            };
    /**
     * True after a status change found the marker off the map view; the next showInfoWindow then
     * replays the show-up animation even though isInfoWindowShowUp may still be true.
     */
    private boolean isMoveOutScreen;
    /**
     * True while the bubble is shown, so the many status-change calls during one drag reposition
     * the bubble without restarting its animation on every frame; hideInfoWindow clears it.
     */
    private boolean isInfoWindowShowUp;
    private BaiduMap.OnMapClickListener mOnMapClickListener = new BaiduMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng pos) {
            hideInfoWindow();
        }

        @Override
        public boolean onMapPoiClick(MapPoi mapPoi) {
            return false;
        }
    };

    /**
     * Views of the bubble, looked up once in initInfoWindowViews. The left part shows the
     * location-mode icon and the right part the battery icon; the tags on both parts carry the
     * text their click toasts show.
     */
    class InfoWindowViews {
        public View myinfoWindow;
        public TextView infowindow_name_tv, infowindow_address_tv, infowindow_date_tv;
        public TextView infowindow_battery_tv;
        public ImageView infowindow_battery_iv, infowindow_satellite_iv;
        public View myinfowindow_right;
        public View myinfowindow_left;
    }

    private InfoWindowViews mInfoWindow;
    /**
     * Makes sure reverse geocoding runs at least once per instance and shown wearer, even when the
     * stored GPS time is not older than the current one.
     */
    private boolean isFirstReverse = true;
    /**
     * Object ID seen by the last reverseGeoCode call; when a different ID arrives, isFirstReverse
     * is reset so the new object gets its address at least once.
     */
    private String mReverseObjectID;
    /**
     * Extra lift in pixels, taken from 56 dp, subtracted from the bubble's top margin so the
     * bubble sits above the marker icon instead of over it.
     */
    protected int topMarginOffset;
    /**
     * Created by the first setMarker call and reused afterwards; it stays null until then, which
     * the click listener and hideMarker check.
     */
    public Marker mMarker;
    // 最近一次定位的标记位置，头像加载完成时标记放在这里，不回到较早的位置
    private LatLng mMarkerPos;

    /**
     * Must run before any other method: it configures the shared ImageLoader singleton, builds the
     * bubble inside infoWindowContainer, and registers the three map listeners on this map.
     */
    public MyInfoWindow(MapView MapView, Context mContext,
                        FrameLayout infoWindowContainer) {
        this.mContext = mContext;
        this.mMapView = MapView;
        this.mBaiduMap = this.mMapView.getMap();

        // marker
        mMarkerView = View.inflate(this.mContext, R.layout.layout_map_marker, null);
        mMarkerAvatarView = (CircleImageView) mMarkerView.findViewById(R.id.civ_avatar);

        // LIFO ordering starts the most recently requested avatar first, and the lowered thread
        // priority keeps decoding behind UI work.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).threadPriority
                (Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(config);

        // RGB_565 stores each pixel in two bytes instead of four and has no alpha; that is enough
        // because the avatar is drawn inside a circular view.
        mDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        mInfoWindow = initInfoWindowViews(infoWindowContainer);
        topMarginOffset = DimenUtils.dip2px(mContext, 56);

        // add listeners
        mBaiduMap.setOnMapClickListener(mOnMapClickListener);
        mBaiduMap.setOnMarkerClickListener(mOnMarkerClickListener);
        mBaiduMap.setOnMapStatusChangeListener(mOnMapStatusChangeListener);
    }

    /**
     * Picks the bubble text size from the screen density: 1.5 gives 12, 2 gives 14, 3 gives 15, 4
     * gives 16, and any other density keeps 18. Each match allows a tolerance of 0.1.
     * TextView.setTextSize reads the value as sp.
     */
    private InfoWindowViews initInfoWindowViews(FrameLayout infoWindowContainer) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        Log.i("DisplayMetrics", dm.density + "");
        int textSize = 18;
        if (Math.abs(dm.density - 1.5) < 0.1) {
            textSize = (int) (dm.density * 8);
        } else if (Math.abs(dm.density - 2) < 0.1) {
            textSize = (int) (dm.density * 7);
        } else if (Math.abs(dm.density - 3) < 0.1) {
            textSize = (int) (dm.density * 5);
        } else if (Math.abs(dm.density - 4) < 0.1) {
            textSize = (int) (dm.density * 4);
        }

        InfoWindowViews mInfoWindow = new InfoWindowViews();
        View myinfoWindow = View.inflate(mContext, R.layout.myinfowindow, null);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Negative right and bottom margins give the bubble extra room to measure in, so the large
        // left and top margins set by showInfoWindow near the container's edges do not squeeze its
        // wrap_content size.
        layoutParams.rightMargin = -500;
        layoutParams.bottomMargin = -500;
        infoWindowContainer.addView(myinfoWindow, layoutParams);

        mInfoWindow.myinfoWindow = myinfoWindow;
        // Starts invisible. hideInfoWindow does nothing for a bubble that is not visible, so the
        // first appearance always comes through showInfoWindow.
        myinfoWindow.setVisibility(View.INVISIBLE);
        //标签信息提示窗口
        mInfoWindow.infowindow_satellite_iv = (ImageView) myinfoWindow
                .findViewById(R.id.infowindow_satellite_iv);
        mInfoWindow.infowindow_name_tv = (TextView) myinfoWindow
                .findViewById(R.id.infowindow_name_tv);
        mInfoWindow.infowindow_address_tv = (TextView) myinfoWindow
                .findViewById(R.id.infowindow_address_tv);
        mInfoWindow.infowindow_date_tv = (TextView) myinfoWindow
                .findViewById(R.id.infowindow_date_tv);
        mInfoWindow.infowindow_battery_tv = (TextView) myinfoWindow
                .findViewById(R.id.infowindow_battery_tv);
        mInfoWindow.infowindow_battery_iv = (ImageView) myinfoWindow
                .findViewById(R.id.infowindow_battery_iv);
        mInfoWindow.myinfowindow_right = myinfoWindow.findViewById(R.id.myinfowindow_right);
        mInfoWindow.myinfowindow_left = myinfoWindow.findViewById(R.id.myinfowindow_left);
        mInfoWindow.infowindow_name_tv.setTextSize(textSize);
        mInfoWindow.infowindow_address_tv.setTextSize(textSize);
        mInfoWindow.infowindow_date_tv.setTextSize(textSize);
        mInfoWindow.infowindow_battery_tv.setTextSize(textSize);
        //点击电池电量气泡图标时的提示信息
        mInfoWindow.myinfowindow_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the battery text written by setGSMAndPowerIcon, such as "45%".
                String msg = (String) v.getTag();
                MyToast.getInstance(mContext).toastMsg(String.format(getString(R.string.rest_power_is), msg));
            }
        });
        //点击定位模式气泡图标时的提示信息
        mInfoWindow.myinfowindow_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the location-mode label written by setGSMAndPowerIcon.
                String msg = (String) v.getTag();
                MyToast.getInstance(mContext).toastMsg(String.format(getString(R.string.cur_point_loc_mode_is), msg));
            }
        });

        return mInfoWindow;
    }

    /**
     * Public entry point. It returns silently without a map, without data, or with an empty
     * latitude or longitude; otherwise it updates the marker first and then the bubble, and each
     * converts the same coordinates on its own.
     */
    public void showInfo(MGObject curObj, LocData locData) {
        if (mBaiduMap == null) {
            return;
        }
        if (locData == null) {
            return;
        }
        // 如果坐标为空不显示任何标签信息
        if (StringUtils.isEmpty(locData.getLat()) || StringUtils.isEmpty(locData.getLon())) {
            return;
        }

        // Non-empty but non-numeric coordinates pass the check above and reach Double.parseDouble
        // in setMarker, which throws NumberFormatException.
        setMarker(curObj, locData);
        setInfoWindow(locData);
    }

    /**
     * 创建,显示或更新 Marker
     */
    private void setMarker(MGObject curObj, LocData locData) {
        if (StringUtils.isEmpty(locData.getLat()) || StringUtils.isEmpty(locData.getLon())) {
            return;
        }

        // Converts raw GPS (WGS-84) coordinates into the coordinate system the map draws in;
        // without this step the marker would sit offset from the real spot.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        final LatLng markerPos = converter.coord(new LatLng(Double.parseDouble(locData.getLat()),
                Double.parseDouble(locData.getLon()))).convert();
        if (markerPos == null) {
            return;
        }

        // The marker first gets the layout's default avatar, and the real image replaces it when
        // the asynchronous load finishes.
        mMarkerView = View.inflate(mContext, R.layout.layout_map_marker, null);
        mMarkerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mMarkerAvatarView = (CircleImageView) mMarkerView.findViewById(R.id.civ_avatar);
        mBitmapDescriptor = BitmapDescriptorFactory.fromView(mMarkerView);
        // The anchor (0.5, 1.0) puts the position at the bottom-centre of the icon, so the icon's
        // tip marks the spot, and zIndex 1000 draws it above lower overlays.
        if (mMarker == null) {
            mMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(markerPos)
                    .icon(mBitmapDescriptor).perspective(true).zIndex(1000).anchor
                            (0.5f, 1.0f));
        } else {
            mMarkerView = View.inflate(mContext, R.layout.layout_map_marker, null);
            mMarkerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mMarkerAvatarView = (CircleImageView) mMarkerView.findViewById(R.id.civ_avatar);
            mBitmapDescriptor = BitmapDescriptorFactory.fromView(mMarkerView);
            mMarker.setPosition(markerPos);
            // Brings the existing marker above other overlays before its icon is swapped.
            mMarker.setToTop();
            mMarker.setIcon(mBitmapDescriptor);
        }
        mMarker.setVisible(true);
        // Saved before the load starts, so a completion from an earlier showInfo call still places
        // the marker at the newest position instead of the one it was started with.
        mMarkerPos = markerPos;

        // Loads the avatar asynchronously. On completion it builds another marker view holding the
        // bitmap, replaces the icon, and keeps the marker at the latest position.
        mImageLoader.loadImage(curObj.getAvatarImage(), mDisplayImageOptions, new
                SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        mMarkerView = View.inflate(mContext, R.layout.layout_map_marker, null);
                        mMarkerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup
                                .LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        mMarkerAvatarView = (CircleImageView) mMarkerView.findViewById(R.id
                                .civ_avatar);
                        // mMarker is never null here, because it was created or reused above
                        // before the load was queued.
                        mMarkerAvatarView.setImageBitmap(loadedImage);
                        mBitmapDescriptor = BitmapDescriptorFactory.fromView(mMarkerView);
                        mMarker.setPosition(mMarkerPos);
                        mMarker.setToTop();
                        mMarker.setIcon(mBitmapDescriptor);
                    }
                });
        // Centres the map on the new position; the map movement from this animation passes through
        // the status-change listener, which places the bubble.
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(markerPos));
    }

    /**
     * 显示 infowindow
     */
    private void setInfoWindow(LocData locData) {
        // 如果坐标为空不显示任何标签信息
        if (StringUtils.isEmpty(locData.getLat()) || StringUtils.isEmpty(locData.getLon())) {
            return;
        }
        if (mInfoWindow == null) {
            return;
        }

        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        final LatLng markerPos = converter.coord(new LatLng(Double.parseDouble(locData.getLat()),
                Double.parseDouble(locData.getLon()))).convert();
        if (markerPos == null) {

            return;
        }
        // The bubble itself is not made visible here. The tag lets the status-change listener
        // project this position to the screen, and the bubble appears from there or from a marker
        // click.
        mInfoWindow.myinfoWindow.setTag(markerPos);

        //设置设备名称
        mInfoWindow.infowindow_name_tv.setText(locData.getNickName());

        //设置定位方式和电池信号
        setGSMAndPowerIcon(locData);

        //设置设备最后定位时间
        String gpsTime = "";
        try {
            // The GPS time must match "yyyy-MM-dd HH:mm:ss". A same-day value shows the localized
            // "today" label followed by a time such as "08:05:30", and another day shows "MM-dd
            // HH:mm:ss". A parse failure leaves gpsTime empty, so only the location mode, if any,
            // is shown.
            Date gpsTimeDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse
                    (locData.getGPSTime());
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            //判断是不是今天的
            if (sdf.format(date).equals(sdf.format(gpsTimeDate))) {
                gpsTime = getString(R.string.today);
                gpsTime += " " + new SimpleDateFormat("HH:mm:ss").format(gpsTimeDate);
            } else {
                gpsTime = new SimpleDateFormat("MM-dd HH:mm:ss").format(gpsTimeDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (StringUtils.isEmpty(locData.getPosMode())) {
            mInfoWindow.infowindow_date_tv.setText(gpsTime);
        } else {
            // The location mode goes on a second line under the time.
            mInfoWindow.infowindow_date_tv.setText(gpsTime + "\n" + locData.getPosMode());
        }
        //逆地址编码显示设备所在详细地址
        reverseGeoCode(locData);
    }

    /**
     * 设置定位方式和电池信号
     */
    private void setGSMAndPowerIcon(LocData trackData) {
        if (trackData == null) {
            return;
        }
        //设置定位方式图标
        if (trackData != null && !StringUtils.isEmpty(trackData.getPosMode())
                && trackData.getPosMode().equals("精确定位")) {
            mInfoWindow.infowindow_satellite_iv.setImageResource(R.mipmap.showinfo_satellite_image);
            mInfoWindow.myinfowindow_left.setTag(getString(R.string.loc_mode_gps));
        } else {
            mInfoWindow.infowindow_satellite_iv.setImageResource(R.mipmap
                    .showinfo_basestation_image);
            mInfoWindow.myinfowindow_left.setTag(getString(R.string.loc_mode_base_station));
        }
        //设置电池信号
        int power_int = 0;
        // The voltage field is read as a whole percentage. An empty or non-integer value leaves 0,
        // so the text reads "0%" with the lowest icon.
        if (!trackData.getVoltage().equals("")) {
            try {
                power_int = Integer.parseInt(trackData.getVoltage());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        mInfoWindow.infowindow_battery_tv.setText(power_int + "%");
        mInfoWindow.myinfowindow_right.setTag(power_int + "%");
        // Icon buckets: 0–10 gives 00 (10 matches here first), 11–30 gives 01, 31–50 gives 02,
        // 51–70 gives 03, 71–90 gives 04, and 91–100 gives 05. For example, 45 gives 02. A value
        // below 0 or above 100 matches no branch, so the previous icon stays while the text still
        // shows the number.
        if (power_int >= 0 && power_int <= 10) {
            mInfoWindow.infowindow_battery_iv.setImageResource(R.mipmap
                    .showinfo_fill_battery_00);
        } else if (power_int >= 10 && power_int <= 30) {
            mInfoWindow.infowindow_battery_iv.setImageResource(R.mipmap
                    .showinfo_fill_battery_01);
        } else if (power_int > 30 && power_int <= 50) {
            mInfoWindow.infowindow_battery_iv.setImageResource(R.mipmap
                    .showinfo_fill_battery_02);
        } else if (power_int > 50 && power_int <= 70) {
            mInfoWindow.infowindow_battery_iv.setImageResource(R.mipmap
                    .showinfo_fill_battery_03);
        } else if (power_int > 70 && power_int <= 90) {
            mInfoWindow.infowindow_battery_iv.setImageResource(R.mipmap
                    .showinfo_fill_battery_04);
        } else if (power_int > 90 && power_int <= 100) {
            mInfoWindow.infowindow_battery_iv.setImageResource(R.mipmap
                    .showinfo_fill_battery_05);
        }

    }

    /**
     * 地图状态改变时回调这个方法
     * <p/>
     * 根据标注点是否在地图可见范围内显示或隐藏气泡
     */
    public void mapStatusChangeCallBack(LatLng latLng) {
        // Projects the marker position to screen pixels and compares it with the map view. A point
        // counts as inside when x is in [0, width] and y is in [25, height], so the top 25-pixel
        // band counts as outside. For example, with width 1080 the point (1100, 300) is outside:
        // the bubble hides and isMoveOutScreen becomes true.
        if (mInfoWindow == null || latLng == null) {
            return;
        }
        Point point = mBaiduMap.getProjection().toScreenLocation(latLng);
        if (point == null) {
            return;
        }

        //在地图外
        if (point.x < 0 || point.y < 25 || mMapView.getWidth() < point.x || mMapView.getHeight()
                < point.y) {
            isMoveOutScreen = true;
            hideInfoWindow();
        } else {
            //在地图内
            isMoveOutScreen = false;

            showInfoWindow(point);
        }
    }

    /**
     * Repeats the bounds check because the marker click listener calls it directly, without going
     * through mapStatusChangeCallBack.
     */
    private void showInfoWindow(Point point) {
        if (point.x < 0 || point.y < 25 || mMapView.getWidth() < point.x || mMapView.getHeight()
                < point.y) {

            return;
        }

        if (isMarkerClickToHide) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mInfoWindow
                .myinfoWindow.getLayoutParams();
        // The bubble is centred horizontally on the point and raised by its own height plus
        // topMarginOffset. For example, point (540, 800), a 300×150 bubble and an offset of 112
        // give left 390 and top 538. The sizes are the last measured ones, so they are 0 until the
        // bubble has been laid out once.
        layoutParams.topMargin = point.y - mInfoWindow.myinfoWindow.getHeight();
        layoutParams.leftMargin = point.x - mInfoWindow.myinfoWindow.getWidth() / 2;
        layoutParams.topMargin -= topMarginOffset;
        mInfoWindow.myinfoWindow.setLayoutParams(layoutParams);

        // Both branches make the bubble visible. The show-up animation replays when the marker has
        // just come back on screen, or when the bubble was not already shown.
        if (isMoveOutScreen) {
            mInfoWindow.myinfoWindow.setVisibility(View.VISIBLE);
            MapPopAnimUtils.bigCircleShowUp(mInfoWindow.myinfoWindow, 0.0f, 0.0f);
            MapPopAnimUtils.smallCircleShowUp(mInfoWindow.myinfowindow_left, false);
            MapPopAnimUtils.smallCircleShowUp(mInfoWindow.myinfowindow_right, true);
        } else {
            mInfoWindow.myinfoWindow.setVisibility(View.VISIBLE);
            if (!isInfoWindowShowUp) {
                MapPopAnimUtils.bigCircleShowUp(mInfoWindow.myinfoWindow, 0.0f, 0.0f);
                MapPopAnimUtils.smallCircleShowUp(mInfoWindow.myinfowindow_left, false);
                MapPopAnimUtils.smallCircleShowUp(mInfoWindow.myinfowindow_right, true);
            }
        }
        isInfoWindowShowUp = true;
    }

    /**
     * 隐藏 infowindow
     */
    public void hideInfoWindow() {
        // Returns early when the bubble is already hidden, so the dismiss animations never run
        // twice. Clearing isInfoWindowShowUp lets the next show animate again.
        if (mInfoWindow == null) {
            return;
        }
        if (mInfoWindow.myinfoWindow.getVisibility() != View.VISIBLE) {
            return;
        }

        MapPopAnimUtils.smallCircleDismiss(mInfoWindow.myinfowindow_left, false);
        MapPopAnimUtils.smallCircleDismiss(mInfoWindow.myinfowindow_right, true);
        MapPopAnimUtils.bigCircleDismiss(mInfoWindow.myinfoWindow, 0.0f, 0.0f);
        mInfoWindow.myinfoWindow.setVisibility(View.INVISIBLE);
        isInfoWindowShowUp = false;
    }

    /**
     * 隐藏 Marker
     */
    public void hideMarker() {
        // Hides only the marker. The bubble keeps its state and is hidden through hideInfoWindow.
        if (mMarker != null) {
            mMarker.setVisible(false);
        }
    }

    /**
     * 异步逆地址编码
     */
    private void reverseGeoCode(final LocData trackData) {
        // Holds the GPS time stored for this object, read from SettingsPref below.
        final String[] lastSavedGPSTime = new String[1];
        //切换了显示的设备，地址需要重新逆地址编码
        if (!trackData.getObjectID().equals(mReverseObjectID)) {
            isFirstReverse = true;
            mReverseObjectID = trackData.getObjectID();
        }

        //如果lastSavedGPSTime字段为空，进行逆地址编码，
        //然后将此次最新的的gps时间存入sp中
        //如果lastSavedGPSTime字段不为空，且当前的gps时间较新，进行逆地址编码
        //然后更新sp中的gps时间
        //否则只在第一次时进行逆地址编码
        lastSavedGPSTime[0] = SettingsPref.getInstance().getLastGPSTime(trackData
                .getObjectID());//从本地存储获取上次保存的GPS时间
        if (StringUtils.isEmpty(lastSavedGPSTime[0])) {//上次保存的GPS时间为空
            //请求逆地址编码
            reverseGeoCodeDo(trackData);
            //保存最新的gps时间等
            SettingsPref.getInstance().beginTransaction().setLastGPSTime(trackData.getObjectID(),
                    trackData.getGPSTime()).commit();
        } else {
            String curGPSTime = trackData.getGPSTime();
            //当前数据的GPS时间为空，什么都不做
            if (!StringUtils.isEmpty(curGPSTime)) {
                //比较时间
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date lastSavedGPSTimeDate = null;
                try {
                    lastSavedGPSTimeDate = sdf.parse(lastSavedGPSTime[0]);
                    Date curGPSTimeDate = sdf.parse(curGPSTime);
                    // Trace: stored 10:00:00 and current 09:59:00 on the same day, on the first
                    // showing, give one request; the older time is stored and the flag is cleared,
                    // and a repeat call with the same time sends nothing while the address text
                    // stays. The flag is cleared only on this branch, so after a request from
                    // either other branch, the next call with an equal or older time still
                    // geocodes once more.
                    if (curGPSTimeDate.after(lastSavedGPSTimeDate)) {
                        //更新
                        reverseGeoCodeDo(trackData);
                        //保存最新的gps时间等
                        SettingsPref.getInstance().beginTransaction()
                                .setLastGPSTime(trackData.getObjectID(), curGPSTime).commit();
                    } else {
                        //第一次启动，也需要逆地址编码一次
                        if (isFirstReverse) {
                            //更新
                            reverseGeoCodeDo(trackData);
                            //保存最新的gps时间等
                            SettingsPref.getInstance().beginTransaction()
                                    .setLastGPSTime(trackData.getObjectID(), curGPSTime).commit();
                            isFirstReverse = false;
                        }
                    }
                } catch (ParseException e) {
                    // An unparsable stored or current time sends no request and leaves the address
                    // text as it was.
                    e.printStackTrace();
                }
            }
        }
    }

    private void reverseGeoCodeDo(final LocData trackData) {

        // Longitude is passed before latitude. The start callback puts a refreshing message in the
        // address line, and the response and error callbacks overwrite it.
        ApiClient.getGetGeoAdrress(
                Double.parseDouble(trackData
                        .getLon()), Double
                        .parseDouble(trackData
                                .getLat()), new
                        ApiClient.OnReqStartListener() {

                            @Override
                            public void onReqStart
                                    () {
                                if
                                        (mInfoWindow != null) {
                                    mInfoWindow
                                            .infowindow_address_tv
                                            .setText("地址正在刷新中...");
                                }
                            }
                        }, new Response.Listener<String>() {
                    @Override
                    public void onResponse
                            (String response) {

                        // The returned address is placed into the loc_des template.
                        mInfoWindow
                                .infowindow_address_tv
                                .setText(String
                                        .format(
                                        getString
                                                (R
                                                        .string
                                                        .loc_des),
                                        response));
                        mInfoWindow
                                .infowindow_address_tv
                                .setVisibility
                                        (View.VISIBLE);
                    }
                }, new Response.ErrorListener
                        () {
                    @Override
                    public void
                    onErrorResponse
                            (VolleyError
                                     error) {
                        // On failure, the raw longitude and latitude are shown through the
                        // get_geo_address_failed template, so the user still sees a position.
                        mInfoWindow
                                .infowindow_address_tv
                                .setText(
                                        String
                                                .format(
                                                        getString
                                                                (R.string
                                                                        .get_geo_address_failed),
                                                        Double
                                                                .parseDouble
                                                                        (trackData
                                                                                .getLon()),
                                                        Double
                                                                .parseDouble
                                                                        (trackData
                                                                                .getLat())));
                        mInfoWindow
                                .infowindow_address_tv
                                .setVisibility
                                        (View.VISIBLE);
                    }
                });
    }

    private String getString(int txtResId) {
        // getText returns a CharSequence that may carry styling, and toString keeps only the plain
        // text for String.format.
        return mContext.getText(txtResId).toString();
    }
}
