/*
 * Shows a tracked object's geofences ("safe regions") in a swipeable list over a Baidu map and
 * lets the user add, edit, delete and preview them. handleData starts two independent requests.
 * One loads the object's latest location into mLocData and shows it in a map pop. The other fills
 * mSafeRegionList, which the list adapter renders row by row. Tapping a row draws that fence as a
 * circle with a center pin and moves the map to fit both the fence center and the device, but only
 * once mLocData has arrived. Adding and editing happen in SafeAreaAddActivity, and the list
 * reloads after a delete, on the "update_efence_list" bus event, or on an OK result for request
 * code 10.
 */
package com.prilalio.life365.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.GlobalNetErrorHandler;
import com.prilalio.life365.bean.EfenceInfo;
import com.prilalio.life365.bean.LocData;
import com.prilalio.life365.bean.SafeRegion;
import com.prilalio.life365.ui.widget.CommonAdapter;
import com.prilalio.life365.ui.widget.MarkerMapPop;
import com.prilalio.life365.ui.widget.SwipeMenu;
import com.prilalio.life365.ui.widget.SwipeMenuCreator;
import com.prilalio.life365.ui.widget.SwipeMenuItem;
import com.prilalio.life365.ui.widget.SwipeMenuListView;
import com.prilalio.life365.ui.widget.ViewHolder;
import com.prilalio.life365.utils.DimenUtils;
import com.prilalio.life365.utils.StringUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

/**
 * 电子围栏界面
 */
public class SafeAreaActivity extends MapBaseActivity {

    /**
     * Set by onClick each time the add screen is opened; holds only the last intent built there.
     */
    private Intent goIntent;
    private CommonAdapter<SafeRegion> mAdapter;
    private SwipeMenuListView lv_fences;
    private TextView tv_nofence;

    /**
     * The single circle overlay and its center pin, so at most one fence is drawn at a time; both
     * stay null until a fence is drawn.
     */
    private Circle mCircle = null;
    private Marker mCircleCenterMarker = null;

    private MarkerMapPop mMarkerMapPop;

    /**
     * Backing list handed to the list adapter; getEfenceList replaces its contents in place, and
     * the swipe menu looks rows up in it by position.
     */
    private List<SafeRegion> mSafeRegionList;
    /**
     * Reused to convert the device's GPS fix before it is used as a map bound; fence centers are
     * used exactly as parsed.
     */
    private CoordinateConverter mCoordinateConverter;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_safe_area);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mCoordinateConverter = new CoordinateConverter();
        // Pairs with the unregister in onDestroy; while registered, updateEfenceList reloads the
        // list whenever an event tagged update_efence_list is posted.
        EventBus.getDefault().register(this);
        mSafeRegionList = new ArrayList<SafeRegion>();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {
        super.setupActionBar(getText(R.string.title_safe_area).toString(), 2, R.mipmap.ic_actionbar_back, R.mipmap.ic_actionbar_add);
        initBaiduMapSettings((MapView) findViewById(R.id.mv_electronicfence));

        // Created after the map view is set up so it receives mBaiduMap; reqLocData later fills it
        // with the object's location.
        mMarkerMapPop = new MarkerMapPop(mBaiduMap, mContext);

        tv_nofence = (TextView) findViewById(R.id.tv_nofence);
        tv_nofence.setOnClickListener(SafeAreaActivity.this);

        lv_fences = (SwipeMenuListView) findViewById(R.id.lv_fences);
        // Each row shows the name, an HH:mm start-stop range, weekdays, radius and center address,
        // and stores its SafeRegion as a tag on tv_name so the click listener can read it back
        // from the view.
        lv_fences.setAdapter(mAdapter = new CommonAdapter<SafeRegion>(mContext, mSafeRegionList, R.layout.layout_listitem_efence) {
            @Override
            public void convert(ViewHolder holder, SafeRegion item) {
                holder.setText(R.id.tv_name, item.getSafeRegionName());
                holder.setTag(R.id.tv_name, item);
                holder.setText(R.id.tv_time, getShortTime(item.getStartTime()) + "-" + getShortTime(item.getStopTime()));
                holder.setText(R.id.tv_day_of_week, periodNum2Week(item.getPeriod()));
                holder.setText(R.id.tv_radius, String.format(getString(R.string.radius), item.getDefenseRadius()));
                holder.setText(R.id.tv_adress, String.format(getString(R.string.center), item.getAddress()));
            }
        });

        lv_fences.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Clicks do nothing until reqLocData has stored a location, because the device
                // point is needed as the second bound.
                if (mLocData != null) {
                    SafeRegion safeRegion = (SafeRegion) view.findViewById(R.id.tv_name).getTag();
                    try {
                        // A nonnumeric latitude, longitude or radius throws NumberFormatException,
                        // which is caught below, so no new fence is drawn and the map does not
                        // move.
                        LatLng pt1 = new LatLng(Double.parseDouble(safeRegion.getLat()), Double.parseDouble(safeRegion.getLon()));
                        LatLng pt2 = new LatLng(Double.parseDouble(mLocData.getLat()), Double.parseDouble(mLocData.getLon()));
                        pt2 = mCoordinateConverter.coord(pt2).from(CoordinateConverter.CoordType.GPS).convert();

                        // Both overlays are removed and nulled first, so drawSafeArea
                        // always takes its create branch here.
                        if (mCircle != null) {
                            mCircle.remove();
                            mCircle = null;
                        }
                        if (mCircleCenterMarker != null) {
                            mCircleCenterMarker.remove();
                            mCircleCenterMarker = null;
                        }
                        // The radius is parsed before drawSafeArea runs, so a bad radius throws
                        // after the old overlays are already removed, leaving no fence on the map.
                        drawSafeArea(pt1, Integer.parseInt(safeRegion.getDefenseRadius()));

                        //使用BoundBuilder()
                        LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
                        latLngBoundsBuilder.include(pt1);
                        latLngBoundsBuilder.include(pt2);
                        // Animates over 1000 ms to bounds that hold the two points only, the fence
                        // center and the device, not the circle's edge.
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build()), 1000);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // Items are added in the order modify then delete, which gives them the indices 0 and 1
        // that onMenuItemClick switches on.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "modify" item
                SwipeMenuItem modifyItem = new SwipeMenuItem(mContext);
                // set item background
                modifyItem.setBackground(new ColorDrawable(Color.parseColor("#ffd4d4d4")));
                // set item width
                modifyItem.setWidth(DimenUtils.dip2px(mContext, 100));
                // set item title
                modifyItem.setTitle(getText(R.string.modify).toString());
                // set item title fontsize
                modifyItem.setTitleSize(18);
                // set item title font color
                modifyItem.setTitleColor(Color.parseColor("#ff30afff"));
                // add to menu
                menu.addMenuItem(modifyItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#ffff4354")));
                // set item width
                deleteItem.setWidth(DimenUtils.dip2px(mContext, 100));
                // set item title
                deleteItem.setTitle(getText(R.string.delete).toString());
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        lv_fences.setMenuCreator(creator);
        lv_fences.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 opens the edit screen with the row's SafeRegion under the key
                // "safeRegion"; index 1 deletes it on the server; any other index does nothing.
                switch (index) {
                    case 0:
                        startActivity(new Intent(mContext, SafeAreaAddActivity.class).putExtra("safeRegion", (Serializable) mSafeRegionList.get(position)));
                        break;
                    case 1:
                        delItem(position);
                        break;
                }
            }
        });
    }

    @Override
    public void handleData() {
        // The two requests run independently and may finish in either order; only row clicks
        // depend on the location having arrived.
        reqLocData();
        getEfenceList();
    }

    /**
     * Bus handler: the EfenceInfo payload is ignored and the whole list is reloaded from the
     * server.
     */
    @Subcriber(tag = "update_efence_list")
    private void updateEfenceList(EfenceInfo efenceInfo) {
        getEfenceList();
    }

    /**
     * Deletes by the server id of the row at position, then reloads the list rather than removing
     * the row locally. A response whose error field is missing or non-zero only dismisses the
     * dialog, with no message; network failures go to GlobalNetErrorHandler.
     */
    private void delItem(int position) {
        int safeRegionId = mSafeRegionList.get(position).getSafeRegionID();
        ApiClient.delSafeRegion(safeRegionId, new ApiClient.OnReqStartListener() {
            @Override
            public void onReqStart() {
                mProgressDialog.setMessage(R.string.del_waiting).show();
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                Log.d("response", response.toString());
                mProgressDialog.dismiss();
                try {
                    if (response.has("error") && response.getInt("error") == 0) {
                        mToast.toastMsg(R.string.del_success);
                        getEfenceList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
    }

    /**
     * Parses server timestamps in yyyy-MM-dd HH:mm:ss form so that only the hour and minute are
     * shown in rows.
     */
    SimpleDateFormat mFullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat mShortDateFormat = new SimpleDateFormat("HH:mm");

    private String getShortTime(String fullTime) {
        // Returns "" for empty or unparsable input, so a row can show a bare "-" or half a range.
        // Example: a value whose time part is 08:30:45 is parsed by mFullDateFormat and formatted
        // to "08:30".
        String shortTime = "";
        if (!StringUtils.isEmpty(fullTime)) {
            try {
                shortTime = mShortDateFormat.format(mFullDateFormat.parse(fullTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return shortTime;
    }

    /**
     * 把15转周一 周五
     */
    private String periodNum2Week(String period) {
        // Each digit adds one weekday name after the common_week_s prefix, in the order the digits
        // appear. Digits 1 to 6 map to common_week_1 to common_week_6, 7 maps to common_week_0,
        // and any other character is skipped. Example: "137" gives common_week_s + " " +
        // common_week_1 + " " + common_week_3 + " " + common_week_0. An empty period gives "" with
        // no prefix.
        String resultStr = "";
        if (!StringUtils.isEmpty(period)) {
            resultStr = getString(R.string.common_week_s);
            for (int i = 0; i < period.length(); i++) {
                if (period.charAt(i) == '1') {
                    resultStr += " " + getString(R.string.common_week_1);
                } else if (period.charAt(i) == '2') {
                    resultStr += " " + getString(R.string.common_week_2);
                } else if (period.charAt(i) == '3') {
                    resultStr += " " + getString(R.string.common_week_3);
                } else if (period.charAt(i) == '4') {
                    resultStr += " " + getString(R.string.common_week_4);
                } else if (period.charAt(i) == '5') {
                    resultStr += " " + getString(R.string.common_week_5);
                } else if (period.charAt(i) == '6') {
                    resultStr += " " + getString(R.string.common_week_6);
                } else if (period.charAt(i) == '7') {
                    resultStr += " " + getString(R.string.common_week_0);
                }
            }
        }
        return resultStr;
    }

    /**
     * Last location loaded by reqLocData. It is null until then, or if the request fails; while
     * null, row clicks do nothing and the add screen is sent a null locData.
     */
    private LocData mLocData;

    private void reqLocData() {
        // No start listener is passed, so no dialog opens for this request, yet its response still
        // dismisses mProgressDialog, which may be showing for the list request.
        ApiClient.getLocData(mCurObject.getObjectId(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                Log.d("response", response.toString());
                mProgressDialog.dismiss();
                try {
                    if (response.has("error") && response.getInt("error") == 0) {

                        String result = response.getJSONObject("result").toString();
                        // fastjson maps the "result" object onto LocData, and the pop then shows
                        // the current object at that location.
                        mLocData = JSON.parseObject(result, LocData.class);
                        mMarkerMapPop.showInfo(BaseActivity.mCurObject, mLocData);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
    }

    private void getEfenceList() {
        // Reloads all fences of the current object, showing a loading dialog while the request
        // runs.
        ApiClient.getEfenceList(mCurObject.getObjectId(), new ApiClient.OnReqStartListener() {
            @Override
            public void onReqStart() {
                mProgressDialog.setMessage(R.string.loading).show();
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                mProgressDialog.dismiss();
                try {
                    if (response.has("error") && response.getInt("error") == 0) {
                        // The list object given to the adapter is kept and only its contents are
                        // swapped before notifying. The empty hint is visible only when the server
                        // returns no fences.
                        List<SafeRegion> safeRegionList = JSON.parseArray(response.getJSONArray("result").toString(), SafeRegion.class);
                        mSafeRegionList.clear();
                        mSafeRegionList.addAll(safeRegionList);
                        mAdapter.notifyDataSetChanged();
                        if (mSafeRegionList.size() == 0) {
                            tv_nofence.setVisibility(View.VISIBLE);
                        } else {
                            tv_nofence.setVisibility(View.GONE);
                        }
                    } else {
                        // A missing or non-zero error code is treated like an empty result: rows
                        // are cleared and the hint that opens the add screen is shown. A
                        // JSONException leaves the current rows as they are.
                        mSafeRegionList.clear();
                        mAdapter.notifyDataSetChanged();
                        tv_nofence.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
    }

    /**
     * Draws the first fence in the list the same way a row click does, but only when the list has
     * entries and a location is loaded; parse failures are caught and leave the map unmoved.
     */
    private void drawFirstSafeRegion() {
        if (mSafeRegionList != null && (mSafeRegionList == null || mSafeRegionList.size() != 0) && mLocData != null) {
            SafeRegion safeRegion = mSafeRegionList.get(0);
            try {
                LatLng p = new LatLng(Double.parseDouble(safeRegion.getLat()), Double.parseDouble(safeRegion.getLon()));
                LatLng pt2 = new LatLng(Double.parseDouble(mLocData.getLat()), Double.parseDouble(mLocData.getLon()));
                pt2 = mCoordinateConverter.coord(pt2).from(CoordinateConverter.CoordType.GPS).convert();

                if (mCircle != null) {
                    mCircle.remove();
                    mCircle = null;
                }
                if (mCircleCenterMarker != null) {
                    mCircleCenterMarker.remove();
                    mCircleCenterMarker = null;
                }
                drawSafeArea(p, Integer.parseInt(safeRegion.getDefenseRadius()));

                //使用BoundBuilder()
                LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
                latLngBoundsBuilder.include(p);
                latLngBoundsBuilder.include(pt2);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build()), 1000);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the circle and pin on first use and later only moves them, so callers that null both
     * fields get fresh overlays. Fill and stroke use the same color, with a stroke width of 1.
     */
    public void drawSafeArea(LatLng p, int radius) {
        if (mCircle == null) {
            mCircle = (Circle) mBaiduMap.addOverlay(new CircleOptions().fillColor(0xAAAFD5DE).
                    center(p).stroke(new Stroke(1, 0xAAAFD5DE)).radius(radius));
        } else {
            mCircle.setCenter(p);
            mCircle.setRadius(radius);
        }

        if (mCircleCenterMarker == null) {
            mCircleCenterMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions()
                    .position(p)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.efence_pin_red)));
        } else {
            mCircleCenterMarker.setPosition(p);
        }
    }

    @Override
    public void onClick(View v) {
        // Back finishes the screen with a slide transition. The add button and the empty-list hint
        // both open the add screen in add mode with the current mLocData, which can be null.
        switch (v.getId()) {
            case R.id.iv_ab_left_btn:
                finish();
                overridePendingTransition(R.anim.push_remain, R.anim.push_right_acc);
                break;
            case R.id.iv_ab_right_btn:
            case R.id.tv_nofence:
                goIntent = new Intent(mContext, SafeAreaAddActivity.class);
                goIntent.putExtra("isFromAdd", true);
                goIntent.putExtra("locData", mLocData);
                startActivity(goIntent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for request code 10 with RESULT_OK; any other result is ignored.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                getEfenceList();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the bus subscriber registered in initData so that list reloads stop once the
        // screen is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
