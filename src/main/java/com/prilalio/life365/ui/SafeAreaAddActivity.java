/*
 * Lets the user place a circular safe area on a Baidu map and hand it on to
 * SafeAreaAddInfoActivity. initData picks the starting center and radius, either from a device
 * location (add mode) or from an existing SafeRegion (edit mode). The seek bar, the minus and plus
 * buttons and map drags all change mRadius or mCenterPoint and then call drawSafeArea.
 * drawSafeArea moves the single circle overlay, recenters the map and starts a reverse geocode
 * whose callback fills mAddress. EventBus registration in initData and unregistration in onDestroy
 * bracket the close subscriber.
 */
package com.prilalio.life365.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.prilalio.life365.R;
import com.prilalio.life365.bean.CloseActivityEvent;
import com.prilalio.life365.bean.LocData;
import com.prilalio.life365.bean.SafeRegion;
import com.prilalio.life365.utils.StringUtils;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

public class SafeAreaAddActivity extends MapBaseActivity implements OnGetGeoCoderResultListener {
    @InjectView(R.id.tv_radius_desc)
    TextView tvRadiusDesc;
    @InjectView(R.id.sb_radius)
    SeekBar sbRadius;
    @InjectView(R.id.tv_address_desc)
    TextView tvAddressDesc;

    /**
     * Created in initData and destroyed in onDestroy; every drawSafeArea call issues a reverse
     * geocode through it.
     */
    private GeoCoder mSearch;
    /**
     * Lazily created by the first drawSafeArea call, then reused so only one circle overlay
     * exists.
     */
    private Circle mCircle;

    /**
     * Radius in the units passed to CircleOptions.radius; kept equal to the seek bar progress by
     * every path that changes it.
     */
    private int mRadius;
    /**
     * Stays null in add mode when the device has no usable location, and every user action checks
     * it before drawing or submitting.
     */
    private LatLng mCenterPoint;

    private boolean isFromAdd;//判断从添加进入还是从编辑进入 添加进入需要对数据进行转换 坐标系

    private SafeRegion mSafeRegion;
    private LocData mLocData; //设备位置，作为初始圆心

    private String mAddress;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_safe_area_add);
        ButterKnife.inject(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        EventBus.getDefault().register(this);

        // Restores only the three inputs; the center, radius and address are rebuilt from them
        // below rather than saved.
        if (savedInstanceState != null) {
            isFromAdd = savedInstanceState.getBoolean("isFromAdd", false);
            mSafeRegion = (SafeRegion) savedInstanceState.getSerializable("safeRegion");
            mLocData = (LocData) savedInstanceState.getSerializable("locData");

        } else {
            isFromAdd = getIntent().getBooleanExtra("isFromAdd", false);
            mSafeRegion = (SafeRegion) getIntent().getSerializableExtra("safeRegion");
            mLocData = (LocData) getIntent().getSerializableExtra("locData");

        }
        if (isFromAdd) {

            // Both latitude and longitude must be non-empty strings; a null mLocData is turned
            // into an empty string so the check fails without a null dereference.
            if (!StringUtils.isEmpty(mLocData != null ? mLocData.getLat() : "") && !StringUtils.isEmpty(mLocData != null ? mLocData.getLon() : "")) {
                mCenterPoint = new LatLng(Double.parseDouble(mLocData.getLat()),
                        Double.parseDouble(mLocData.getLon()));
                //GPS 坐标系 转 百度 坐标系
                CoordinateConverter converter = new CoordinateConverter();
                // The converter needs the source point and its type (GPS) before convert() returns
                // the point in the map's coordinate system.
                converter.coord(mCenterPoint);
                converter.from(CoordinateConverter.CoordType.GPS);
                mCenterPoint = converter.convert();
            } else {
                // With no LocData at all no message is shown; with LocData but empty coordinates
                // the user is told the device location is empty.
                if(mLocData != null){
                    mToast.toastMsg(R.string.device_loc_empty);
                }
            }
            // Add mode always starts at radius 200, whether or not a center was found.
            mRadius = 200;
        } else {
            // Edit mode requires a non-null SafeRegion whose lat, lon and radius strings parse as
            // numbers, or parsing throws; stored coordinates are used as is, without conversion.
            mCenterPoint = new LatLng(Double.parseDouble(mSafeRegion.getLat()),
                    Double.parseDouble(mSafeRegion.getLon()));
            mRadius = Integer.parseInt(mSafeRegion.getDefenseRadius());
            mAddress = mSafeRegion.getAddress();
        }

        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isFromAdd", isFromAdd);
        outState.putSerializable("safeRegion", mSafeRegion);
        outState.putSerializable("locData", mLocData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {
        super.setupActionBar(getText(R.string.title_safe_area_add).toString(), 1, R.mipmap.ic_actionbar_back, -1);
        initBaiduMapSettings((MapView) findViewById(R.id.bmapView));

        sbRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging the bar updates the radius even without a center, so the value is ready
                // once the user moves the map.
                mRadius = progress;
                tvRadiusDesc.setText(String.format(getString(R.string.radius_desc_fmt), progress));
                if (mCenterPoint != null) {
                    drawSafeArea(mCenterPoint, progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // When a drag or zoom ends, the map's new center becomes the safe area center,
                // keeping the current radius.
                mCenterPoint = mapStatus.target;
                drawSafeArea(mCenterPoint, mRadius);
            }
        });
    }

    @Override
    public void handleData() {
        if (mCenterPoint != null) {
            drawSafeArea(mCenterPoint, mRadius);
        } else {
            mToast.toastMsg(R.string.move_map_to_pin_point);
        }
        // 进度条和半径说明从初始半径开始，与画出的圆一致
        sbRadius.setProgress(mRadius);
        tvRadiusDesc.setText(String.format(getString(R.string.radius_desc_fmt), mRadius));
        // mAddress is only set here in edit mode; in add mode it stays null until a reverse
        // geocode result arrives.
        tvAddressDesc.setText(mAddress);
    }


    /**
     * Reuses the existing circle when present, recenters the map on the point over 1000 ms, then
     * starts a reverse geocode so the address label follows the new center asynchronously.
     */
    public void drawSafeArea(LatLng point, int radius) {
        if (mCircle == null) {
            mCircle = (Circle) mBaiduMap.addOverlay(new CircleOptions().fillColor(0xaaafd5de)
                    .center(point).stroke(new Stroke(1, 0xaaafd5de))
                    .radius(radius));
        } else {
            mCircle.setCenter(point);
            mCircle.setRadius(radius);
        }
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point), 1000);
        reverseGeoCode(point);
    }

    @Subcriber(tag = "close_safe_area_add")
    private void onClose(CloseActivityEvent closeActivityEvent) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ab_left_btn:
                finish();
                break;
            case R.id.iv_seekbar_minus: {
                // Subtracts only when at least 50 remains, so the radius never goes negative: 120
                // becomes 70, while 30 stays 30.
                if (mRadius >= 50) {
                    mRadius -= 50;
                }
                sbRadius.setProgress(mRadius);
                tvRadiusDesc.setText(String.format(getString(R.string.radius_desc_fmt), mRadius));
                if (mCenterPoint != null) {
                    drawSafeArea(mCenterPoint, mRadius);
                } else {
                    mToast.toastMsg(R.string.move_map_to_pin_point);
                }
            }
            break;
            case R.id.iv_seekbar_add:
                // Adds 50 to any value below 2000, so 1980 becomes 2030 and 2000 or more stays
                // unchanged.
                if (mRadius < 2000) {
                    mRadius += 50;
                }
                sbRadius.setProgress(mRadius);
                tvRadiusDesc.setText(String.format(getString(R.string.radius_desc_fmt), mRadius));
                if (mCenterPoint != null) {
                    drawSafeArea(mCenterPoint, mRadius);
                } else {
                    mToast.toastMsg(R.string.move_map_to_pin_point);
                }

                break;
            case R.id.tv_set_safe_area_btn:
                // Submitting is refused without a center, since both branches read its
                // coordinates.
                if (mCenterPoint == null) {
                    mToast.toastMsg(R.string.move_map_to_pin_point);
                    break;
                }
                // Add mode passes the raw values as extras; edit mode writes them back into the
                // existing SafeRegion as strings and passes that object instead.
                if (isFromAdd) {
                    startActivity(new Intent(mContext, SafeAreaAddInfoActivity.class)
                            .putExtra("lat", mCenterPoint.latitude)
                            .putExtra("lng", mCenterPoint.longitude)
                            .putExtra("radius", mRadius)
                            .putExtra("address", mAddress)
                            .putExtra("isFromAdd", true));
                } else {
                    mSafeRegion.setLat(mCenterPoint.latitude+"");
                    mSafeRegion.setLon(mCenterPoint.longitude+"");
                    mSafeRegion.setAddress(mAddress);
                    mSafeRegion.setDefenseRadius(mRadius+"");
                    startActivity(new Intent(mContext, SafeAreaAddInfoActivity.class).putExtra("safeRegion", mSafeRegion));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 反Geo搜索
     */
    private void reverseGeoCode(LatLng ptCenter) {
        // The result comes back later through onGetReverseGeoCodeResult, not as a return value.
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // Each result replaces mAddress, so the last result to arrive decides the address sent on
        // submit.
        mAddress = reverseGeoCodeResult.getAddress();
        tvAddressDesc.setText(mAddress);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the geocoder created in initData after the base class teardown.
        mSearch.destroy();
        EventBus.getDefault().unregister(this);
    }

}
