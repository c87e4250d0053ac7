/*
 * Shows one tracked object's playback position on a Baidu map as an avatar marker, with a location
 * bubble that the user opens and closes by tapping the marker. Each showInfo call converts the GPS
 * fix to Baidu coordinates, creates or moves the marker through setMarker, and fills the bubble
 * text through setCarPopView, which starts an address lookup. It then builds the InfoWindow that
 * the marker click listener shows. The click listeners share mPosInfoWindow, mMarker and
 * isPosInfoWindowShowUp to decide whether a tap opens or hides the bubble. The avatar loads
 * asynchronously and replaces the marker icon once it arrives.
 */
package com.prilalio.life365.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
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
import com.prilalio.life365.bean.TrackData;
import com.prilalio.life365.utils.DimenUtils;
import com.prilalio.life365.utils.StringUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * @ClassName: PlayBackMarkerMapPop
 * @Description: 地图上显示车的当前的位置信息
 */
public class PlayBackMarkerMapPop {
    private BaiduMap mBaiduMap;
    private Context mContext;
    // 标注上显示的车信息文本
    private TextView tv_location, tv_time, tv_name, tv_posmode;

    // 标注上显示的信号强弱和电量高低
    private ImageView iv_gsm, iv_power;
    // 逆地理编码时显示的进度条
    private ProgressBar tv_progressBar;
    // 显示定位信息的popview,以及其对应的infowindow
    private InfoWindow mPosInfoWindow;
    /**
     * The single bubble view, inflated once and reused for every showInfo call. setCarPopView and
     * the address callbacks rewrite its child views in place.
     */
    private View mMapPopView;
    private LayoutInflater mInflater;

    // 气泡窗口相对车图标的纵向偏移
    protected int topMarginOffset;
    /**
     * Used for its pixel width and height when deciding whether the marker has left the visible
     * area.
     */
    private MapView mMapView;
    private View mMarkerView;
    private BitmapDescriptor mBitmapDescriptor;
    /**
     * Stays null until the first setMarker call, which the marker click listener checks before
     * doing anything.
     */
    private Marker mMarker;
    // 最近一次回放点的标记位置，头像加载完成时标记放在这里，不回到较早的位置
    private LatLng mMarkerPos;
    private ImageLoader mImageLoader;
    private CircleImageView mMarkerAvatarView;
    private DisplayImageOptions mDisplayImageOptions;

    /**
     * The context must be an Activity, because it is cast to one to get the layout inflater; any
     * other Context throws ClassCastException here.
     */
    public PlayBackMarkerMapPop(MapView mapView, Context context) {
        this.mMapView = mapView;
        mBaiduMap = mMapView.getMap();
        this.mContext = context;
        mInflater = ((Activity) this.mContext).getLayoutInflater();
        // Converts 56 dp to pixels. showInfo passes the negated value to the InfoWindow so the
        // bubble sits above the marker icon instead of over it.
        topMarginOffset = DimenUtils.dip2px(context, 56);

        mMarkerView = View.inflate(mContext, R.layout.layout_map_marker, null);
        mMarkerAvatarView = (CircleImageView) mMarkerView.findViewById(R.id.civ_avatar);
        // Configures the shared ImageLoader singleton with below-normal thread priority and LIFO
        // task order, so the newest avatar request is served first. Disk cache files are named by
        // MD5 of the URL.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(mContext)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(configuration);

        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves bitmap
        // memory. Images are cached both in memory and on disk, so repeated playback points reuse
        // the same avatar.
        mDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // The listeners are registered before any marker exists. The marker listener does nothing
        // until showInfo has set both mMarker and mPosInfoWindow.
        mBaiduMap.setOnMarkerClickListener(mOnMarkerClickListener);
        mBaiduMap.setOnMapClickListener(mOnMapClickListener);

        initPopView();
    }

    /**
     * @Title: initPopView
     * @Description: 初始化弹出的infoview的view
     */
    private void initPopView() {
        // Inflated with no parent, so the root gets no layout params from XML; the fixed size is
        // set explicitly below.
        mMapPopView = mInflater.inflate(R.layout.layout_map_location_pop, null);
        //隐藏右侧布局
        mMapPopView.findViewById(R.id.ll_right).setVisibility(View.GONE);
        tv_name = (TextView) mMapPopView.findViewById(R.id.tv_name);
        iv_gsm = (ImageView) mMapPopView.findViewById(R.id.iv_gsm);
        iv_power = (ImageView) mMapPopView.findViewById(R.id.iv_power);
        tv_time = (TextView) mMapPopView.findViewById(R.id.tv_time);
        tv_posmode = (TextView) mMapPopView.findViewById(R.id.tv_posmode);
        tv_progressBar = (ProgressBar) mMapPopView.findViewById(R.id.tv_progressBar);
        tv_location = (TextView) mMapPopView.findViewById(R.id.tv_car_location);


        // A fixed 220 x 130 dp size gives the InfoWindow a definite size for the parentless view.
        mMapPopView.setLayoutParams(new ViewGroup.LayoutParams(DimenUtils.dip2px(mContext, 220),
                DimenUtils.dip2px(mContext, 130)));
    }


    /**
     * 显示定位车位置标记,标记之上显示气泡窗口
     *
     * @param curObj
     * @param trackData
     */
    public void showInfo(MGObject curObj, TrackData trackData) {
        // Returns without touching the marker or bubble when the map, the data or either
        // coordinate string is empty. Non-numeric coordinates still throw NumberFormatException
        // from parseDouble.
        if (mBaiduMap == null || trackData == null || StringUtils.isEmpty(trackData.getLat()) || StringUtils.isEmpty(trackData.getLon())) {
            return;
        }

        // 转化为百度坐标
        CoordinateConverter converter = new CoordinateConverter()
                .from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(Double.parseDouble(trackData.getLat()), Double.parseDouble(trackData.getLon())));
        // This is the same GPS-to-Baidu conversion that setMarker performs, so the bubble and the
        // marker share one anchor point. The InfoWindow built afterwards is only stored; it
        // appears when the marker is tapped.
        LatLng markerPos = converter.convert();

        // 设置Marker
        setMarker(curObj, trackData);
        // 更新Marker上的气泡内容
        setCarPopView(curObj, trackData);
        // 设置Marker的响应事件,点击Marker,显示气泡
        mPosInfoWindow = new InfoWindow(mMapPopView, markerPos, -topMarginOffset);
    }

    /**
     * Builds the marker icon by snapshotting an inflated layout_map_marker view with
     * BitmapDescriptorFactory.fromView, then starts the avatar download and pans the map if
     * needed. curObj must be non-null, since its avatar URL is read at once.
     */
    private void setMarker(MGObject curObj, TrackData locData) {
        Log.d("avatar_url", curObj.getAvatarImage());
        final LatLng markerPos;
        // 转化为百度坐标
        CoordinateConverter converter = new CoordinateConverter()
                .from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(Double.parseDouble(locData.getLat()), Double.parseDouble(locData.getLon())));
        markerPos = converter.convert();

        mMarkerView = View.inflate(mContext, R.layout.layout_map_marker, null);
        mMarkerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mMarkerAvatarView = (CircleImageView) mMarkerView.findViewById(R.id.civ_avatar);

        // The first snapshot has no avatar set, so the marker shows the layout's placeholder until
        // the download finishes.
        mBitmapDescriptor = BitmapDescriptorFactory.fromView(mMarkerView);

        // The first call creates the marker with zIndex 1000 and anchor (0.5, 1.0), which places
        // the bottom-centre of the icon on the position. Later calls only move it and swap its
        // icon.
        if (mMarker == null) {
            MarkerOptions markerOption = new MarkerOptions()
                    .position(markerPos)
                    .icon(mBitmapDescriptor)
                    .perspective(true)
                    .zIndex(1000)
                    .anchor(0.5f, 1.0f);

            mMarker = (Marker) mBaiduMap.addOverlay(markerOption);
        } else {
            mMarker.setPosition(markerPos);
            // Raises the marker above other overlays after each move.
            mMarker.setToTop();

            mMarkerView = View.inflate(mContext, R.layout.layout_map_marker, null);
            mMarkerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mMarkerAvatarView = (CircleImageView) mMarkerView.findViewById(R.id.civ_avatar);

            mBitmapDescriptor = BitmapDescriptorFactory.fromView(mMarkerView);

            mMarker.setIcon(mBitmapDescriptor);
        }

        // The callback puts the marker at the latest position, not the one of this call.
        mMarkerPos = markerPos;
        // If loading fails or is cancelled, the marker keeps the placeholder icon, because
        // SimpleImageLoadingListener leaves those callbacks empty.
        mImageLoader.loadImage(curObj.getAvatarImage(), mDisplayImageOptions, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A new view is inflated because fromView captures a bitmap of the view at call
                // time. Setting the avatar on an already captured view would not change the
                // marker.
                mMarkerView = View.inflate(mContext, R.layout.layout_map_marker, null);
                mMarkerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                mMarkerAvatarView = (CircleImageView) mMarkerView.findViewById(R.id.civ_avatar);
                mMarkerAvatarView.setImageBitmap(loadedImage);

                mBitmapDescriptor = BitmapDescriptorFactory.fromView(mMarkerView);

                // mMarker is non-null here, since setMarker creates it before starting the load.
                mMarker.setPosition(mMarkerPos);
                mMarker.setToTop();
                mMarker.setIcon(mBitmapDescriptor);
            }
        });

        // 地图投影尚不可用时
        if (mBaiduMap.getProjection() == null) {
            // 就将定位到车的位置显示在中间
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(markerPos));
        } else {
            // 标记超出可见区域时移动地图
            Point point = mBaiduMap.getProjection().toScreenLocation(markerPos);
            // Re-centres the map when the marker's screen point falls outside the map view, with a
            // 25 px band at the top. For example, in a 1080 x 1920 view, point (500, 10) triggers
            // a pan because y < 25, and so does (500, 2000).
            if (point.x < 0 || point.y < 25 || mMapView.getWidth() < point.x || mMapView.getHeight() < point.y) {
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(markerPos));
            }
        }
    }


    /**
     * @param curObj
     * @param trackData 更新车信息需要显示的内容
     * @Title: setCarPopView
     */
    private void setCarPopView(MGObject curObj, TrackData trackData) {
        // Fills the name, GPS time and position mode at once. The address line is filled later by
        // the reverseGeoCode callbacks, and the signal and power icons are not changed here.
        tv_name.setText(curObj.getNickName());
        tv_time.setText(trackData.getGPSTime());
        tv_posmode.setText(trackData.getPosMode());

        // 逆地理编码
        reverseGeoCode(Double.parseDouble(trackData.getLat()), Double.parseDouble(trackData.getLon()));
    }


    /**
     * @param lat
     * @param lng
     * @Title: reverseGeoCode
     * @Description: 逆地理解析经纬度
     */
    private void reverseGeoCode(final double lat, final double lng) {
        // Longitude is passed before latitude. The start callback hides the address text and shows
        // the spinner; both result callbacks hide the spinner and show the text again.
        ApiClient.getGetGeoAdrress(lng, lat, new ApiClient.OnReqStartListener() {

            @Override
            public void onReqStart() {
                tv_location.setVisibility(View.GONE);
                tv_progressBar.setVisibility(View.VISIBLE);
            }
        }, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                tv_progressBar.setVisibility(View.GONE);
                // loc_des is formatted with the returned address string as its only argument.
                tv_location.setText(String.format(
                        getString(R.string.loc_des), response));
                tv_location.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                tv_progressBar.setVisibility(View.GONE);

                // On error, the raw coordinates are shown instead, passed as longitude and then
                // latitude.
                tv_location
                        .setText(String.format(getString(R.string.get_geo_address_failed),
                                lng, lat));
                tv_location.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 根据信号强弱和电量设置图标
     *
     * @param trackData
     */
    private void setGSMAndPowerIcon(LocData trackData) {
        // 信号强弱
        int gsm = 0;
        // An empty or non-numeric signal string leaves gsm at 0, which maps to the lowest icon.
        if (!trackData.getGPSSignal().equals("")) {
            try {
                gsm = Integer.parseInt(trackData.getGPSSignal());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Levels 0 and 1 share icon_gsm1, and 2 to 4 each have their own icon. Any other value,
        // such as -1 or 7, falls through to icon_gsm5.
        if (gsm == 0 || gsm == 1) {
            iv_gsm.setImageResource(R.mipmap.icon_gsm1);
        } else if (gsm == 2) {
            iv_gsm.setImageResource(R.mipmap.icon_gsm2);
        } else if (gsm == 3) {
            iv_gsm.setImageResource(R.mipmap.icon_gsm3);
        } else if (gsm == 4) {
            iv_gsm.setImageResource(R.mipmap.icon_gsm4);
        } else {
            iv_gsm.setImageResource(R.mipmap.icon_gsm5);
        }

        int power = 0;
        // As with the signal, an empty or unparsable voltage leaves power at 0.
        if (!(trackData.getVoltage().equals(""))) {
            try {
                power = Integer.parseInt(trackData.getVoltage());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // 电量高低
        if (power >= 0 && power <= 6) {
            // Power maps to buckets of 6: 0–6, 7–12, 13–18 and 19–24. For example, "15" gives
            // icon_power3, while negative values and values above 24 give icon_power5.
            iv_power.setImageResource(R.mipmap.icon_power1);
        } else if (power > 6 && power <= 12) {
            iv_power.setImageResource(R.mipmap.icon_power2);
        } else if (power > 12 && power <= 18) {
            iv_power.setImageResource(R.mipmap.icon_power3);
        } else if (power > 18 && power <= 24) {
            iv_power.setImageResource(R.mipmap.icon_power4);
        } else {
            iv_power.setImageResource(R.mipmap.icon_power5);
        }
    }


    /**
     * 隐藏PopView
     */
    public void hide() {
        // Clearing the flag means the next tap on the marker opens the bubble again.
        mBaiduMap.hideInfoWindow();
        isPosInfoWindowShowUp = false;
    }


    /**
     * 获取string文本
     *
     * @param txtResId
     * @return
     */
    private String getString(int txtResId) {
        // getText returns a CharSequence; toString drops any styling so the result can be used as
        // a String.format pattern.
        return mContext.getText(txtResId).toString();
    }


    /**
     * A tap anywhere on the map hides the bubble. POI taps return false and do nothing else.
     */
    private BaiduMap.OnMapClickListener mOnMapClickListener = new BaiduMap.OnMapClickListener() {
        /**
         * 地图单击事件回调函数
         * @param point 点击的地理坐标
         */
        public void onMapClick(LatLng point) {
            hide();
        }

        /**
         * 地图内 Poi 单击事件回调函数
         * @param poi 点击的 poi 信息
         */
        public boolean onMapPoiClick(MapPoi poi) {
            return false;
        }
    };

    /**
     * 标记覆盖物是否显示气泡窗口
     */
    private boolean isPosInfoWindowShowUp = false;
    /**
     * Toggles the bubble only for this class's marker, and only after showInfo has built the
     * window; it returns false in every case.
     */
    private BaiduMap.OnMarkerClickListener mOnMarkerClickListener = new BaiduMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            if (mPosInfoWindow != null
                    && mMarker != null && marker == mMarker) {
                if (isPosInfoWindowShowUp) {
                    hide();
                    isPosInfoWindowShowUp = false;
                } else {
                    // Shows the InfoWindow from the most recent showInfo call, anchored at that
                    // call's position.
                    mBaiduMap.showInfoWindow(mPosInfoWindow);
                    isPosInfoWindowShowUp = true;
                }
            }

            return false;
        }
    };
}
