/*
 * Plays back one day's recorded positions of the current object on the map, one point per timed
 * step, with pause, speed, seek, date picking and screenshot sharing. getTrackData fetches the
 * day's points and starts a PlayBackThread. That thread hands the list to PlayBackHandler, then
 * posts a step message every sleeptime milliseconds. The handler, on the main thread, draws the
 * point at mPlayCount, links it to the previous point and advances the counter. The seek bar and
 * the step messages share mPlayCount, so dragging the bar moves playback. After the last point,
 * the start button replays through a ChongxinPlayBackThread, and isChongXin tells which of the two
 * threads the pause button controls.
 */
package com.prilalio.life365.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.GlobalNetErrorHandler;
import com.prilalio.life365.bean.MGObject;
import com.prilalio.life365.bean.TrackData;
import com.prilalio.life365.ui.widget.PlayBackMarkerMapPop;
import com.prilalio.life365.utils.DimenUtils;
import com.prilalio.life365.utils.GetAdressFromLatLon;
import com.prilalio.life365.utils.StringUtils;
import com.squareup.timessquare.CalendarPickerView;
import com.umeng.socialize.media.UMImage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
    轨迹回放界面
 */
public class TrackPlayBackActivity extends MapBaseActivity {
    private TextView tv_ab_title; //标题栏的title
    private ProgressBar tv_progressBar;
    private SeekBar seekbar;
    private Button btn_startorstop, btn_sudu;

    /**
     * Converts each track point from GPS coordinates to the map's coordinate system before
     * drawing; shared by handler messages 0 and 3.
     */
    private CoordinateConverter mCoordinateConverter;
    private PlayBackThread mPlayBackThread; //轨迹回放线程
    private PlayBackHandler mPlayHandler = new PlayBackHandler(); //轨迹回放Handler
    /**
     * Index into the current track list of the next point to draw. The seek bar's progress uses
     * the same index, and the handler increments it after each point except the last.
     */
    private int mPlayCount; //当前播放的点
    private List<TrackData> mTrackDataList; //轨迹数据
    /**
     * True from a new load until the last point is drawn. While true, the start/stop button pauses
     * or resumes; while false, it starts a replay.
     */
    private boolean mStartPlayBack; //轨迹播放是否开始
    private PlayBackMarkerMapPop mCarMark; //车辆小车标记
    /**
     * Null before the first drawn point and after playback ends, so the next point starts no line
     * segment.
     */
    private LatLng mLastPlayBackPoint; //上一个轨迹回放的点
    /**
     * Holds the previous point between steps; each segment is built from it plus the current
     * point, and then the list is cleared.
     */
    private List<LatLng> mLinePoints = new ArrayList<LatLng>(); //绘制路线的点
    /**
     * sleeptime is the pause in milliseconds between steps and cycles 1500, 1000, 500 with the
     * speed button. countSeekMax is the number of points loaded; it is 0 when the load was empty
     * or missing, which makes the seek listener ignore changes.
     */
    private int sleeptime = 1500, countSeekMax = 0;
    /**
     * True once playback was restarted after finishing, so the start/stop button pauses
     * chongxinPlayBackThread instead of mPlayBackThread.
     */
    private boolean isChongXin = false;
    private ChongxinPlayBackThread chongxinPlayBackThread;
    private InfoWindow mPosInfoWindow;


    private View mRootView; //主页面根布局，对应于 activity_track_playback.xml
    /**
     * Day to show; null means today. A saved instance state takes precedence over the launching
     * intent.
     */
    private Date mSDate;
    private PopupWindow mCalenderPopupWindow; //日期选择器
    /**
     * Content view shared by every marker info window; setCarPopView and reverseGeoCode fill its
     * fields.
     */
    private View mMapPopView;

    private TextView tv_name;
    private ImageView iv_gsm, iv_power;
    private TextView tv_time, tv_posmode, tv_location;
    /**
     * 10 dp in pixels, used as a negative y offset so the info window sits above the clicked
     * marker.
     */
    protected int topMarginOffset;
    private View actionBarView;
    private boolean isPosInfoWindowShowUp = false;

    @Override
    public void setContentView() {
        mRootView = mInflater.inflate(R.layout.activity_track_playback, null);
        // onClick_CaptureScreen reads this drawing cache to grab the activity's own pixels.
        mRootView.setDrawingCacheEnabled(true);
        setContentView(mRootView);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mCoordinateConverter = new CoordinateConverter();
        // A saved date wins over the intent extra, so a recreated activity keeps the day the user
        // picked.
        if (savedInstanceState != null) {
            mSDate = (Date) savedInstanceState.getSerializable("sDate");
        } else {
            mSDate = (Date) getIntent().getSerializableExtra("sDate");
        }
        initUmeng();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("sDate", mSDate);
        super.onSaveInstanceState(outState);
    }

    private void initPopView() {
        mMapPopView = mInflater.inflate(R.layout.layout_map_location_pop, null);
        mMapPopView.findViewById(R.id.ll_right).setVisibility(View.GONE);
        tv_name = (TextView) mMapPopView.findViewById(R.id.tv_name);
        iv_gsm = (ImageView) mMapPopView.findViewById(R.id.iv_gsm);
        iv_power = (ImageView) mMapPopView.findViewById(R.id.iv_power);
        tv_time = (TextView) mMapPopView.findViewById(R.id.tv_time);
        tv_posmode = (TextView) mMapPopView.findViewById(R.id.tv_posmode);
        tv_progressBar = (ProgressBar) mMapPopView.findViewById(R.id.tv_progressBar);
        tv_location = (TextView) mMapPopView.findViewById(R.id.tv_car_location);
        mMapPopView.setLayoutParams(new ViewGroup.LayoutParams(DimenUtils.dip2px(mContext, 220), DimenUtils.dip2px(mContext, 130)));
    }

    @Override
    public void initViews() {
        initPopView();
        topMarginOffset = DimenUtils.dip2px(mContext, 10.0F);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        actionBarView = findViewById(R.id.rl_actionbar_root);
        tv_ab_title = (TextView) findViewById(R.id.tv_ab_title);
        tv_ab_title.setClickable(true);
        tv_ab_title.setOnClickListener(this);
        tv_ab_title.setText(R.string.title_real_time_trajectory_today);
        // The default title is replaced with the passed day, formatted as two-digit month and day.
        if (mSDate != null) {
            tv_ab_title.setText(new SimpleDateFormat("MM-dd").format(mSDate));
        }
        initBaiduMapSettings((MapView) findViewById(R.id.mapView));
        btn_startorstop = (Button) findViewById(R.id.btn_startorstop);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        btn_sudu = ((Button) findViewById(R.id.btn_speed_factor));
        View calenderView = mInflater.inflate(R.layout.layout_calendar_view, null);
        CalendarPickerView calendar = (CalendarPickerView) calenderView.findViewById(R.id.calendar_view);
        // The picker runs from the first day of the month three months before tomorrow's month, up
        // to tomorrow. A lenient Calendar rolls a negative month into the previous year: tomorrow
        // in February (MONTH 1) gives MONTH -2, which becomes November of the year before.
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DATE, 1);
        Calendar _3MonthAgo = Calendar.getInstance();
        _3MonthAgo.set(Calendar.MONTH, now.get(Calendar.MONTH) - 3);
        _3MonthAgo.set(Calendar.DATE, 1);
        Date today = new Date();
        calendar.init(_3MonthAgo.getTime(), now.getTime()).withSelectedDate(today);
        calendar.setOnDateSelectedListener(new com.squareup.timessquare.CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // Picking a day closes the picker, shows the day in the title and reloads the
                // track, which stops any running playback.
                mCalenderPopupWindow.dismiss();
                mSDate = date;
                tv_ab_title.setText(new SimpleDateFormat("MM-dd").format(mSDate));
                getTrackData();
            }

            @Override
            public void onDateUnselected(Date date) {
            }
        });
        mCalenderPopupWindow = new PopupWindow(calenderView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCalenderPopupWindow.setFocusable(true);
        mCalenderPopupWindow.setOutsideTouchable(true);
        // A background drawable together with outside-touchable lets a touch outside the picker
        // dismiss it.
        mCalenderPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mCalenderPopupWindow.setAnimationStyle(R.style.PopupAnimation);
        mCalenderPopupWindow.update();
        mCalenderPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The title arrow points down again whenever the picker closes, whether by a pick
                // or by an outside touch.
                tv_ab_title.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.titlebar_arrow_down), null);
            }
        });
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Track markers carry their list index as z-index: 0 for the start, mPlayCount for
                // each drawn point, and the last index for the end. The z-index therefore maps a
                // click back to its TrackData; markers with z-index 1000 are skipped.
                int index = marker.getZIndex();
                if (index != 1000) {
                    TrackData data = mTrackDataList.get(index);
                    mPosInfoWindow = new InfoWindow(mMapPopView, marker.getPosition(), -topMarginOffset);
                    if (data != null) {
                        setCarPopView(mCurObject, data);
                    }
                    if (mPosInfoWindow != null) {
                        mBaiduMap.showInfoWindow(mPosInfoWindow);
                    }
                }
                // Returning false leaves the map's default marker click handling in place.
                return false;
            }
        });
    }

    private void setCarPopView(MGObject curObj, TrackData trackData) {
        tv_name.setText(curObj.getNickName());
        tv_time.setText(trackData.getGPSTime());
        tv_posmode.setText(trackData.getPosMode());
        // Double.parseDouble throws NumberFormatException for a non-numeric latitude or longitude.
        reverseGeoCode(Double.parseDouble(trackData.getLat()), Double.parseDouble(trackData.getLon()));
    }

    /**
     * Looks up an address for the point and shows it in the info window; while the request runs,
     * the spinner replaces the text.
     */
    private void reverseGeoCode(final double lat, final double lng) {
        // The API takes longitude before latitude.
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
                // The response string is inserted into the loc_des format text.
                tv_location.setText(String.format(getString(R.string.loc_des), response));
                tv_location.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() { //获取Geo地址失败时，显示车辆的经纬度
            @Override
            public void onErrorResponse(VolleyError error) {
                tv_progressBar.setVisibility(View.GONE);
                tv_location.setText(String.format(getString(R.string.get_geo_address_failed), lng, lat));
                tv_location.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void handleData() {
        getTrackData();
    }

    private void getTrackData() {
        if (mCurObject != null) {
            // Loading a new day clears all overlays and the line being drawn, and stops any running
            // playback thread.
            mBaiduMap.clear();
            // Dropping the car marker makes the handler create a new one on the cleared map.
            mCarMark = null;
            mLinePoints.clear();
            mLastPlayBackPoint = null;
            btn_startorstop.setBackgroundResource(R.drawable.btn_pause_xml_bg);
            if (mPlayBackThread != null) {
                mPlayBackThread.mStop = true;
                mPlayBackThread.myresume();
            }
            // Set before the data arrives, so the button pauses the new PlayBackThread rather than
            // starting a replay.
            mStartPlayBack = true;
            if (chongxinPlayBackThread != null) {
                chongxinPlayBackThread.cmStop = true;
                chongxinPlayBackThread.myresume();
            }
            isChongXin = false;
            SimpleDateFormat sTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
            // The query spans one whole day, from the start of the date (yyyy-MM-dd) to 23:59:59
            // of it; today is used when no date is set.
            String sTime = sTimeFormat.format(mSDate != null ? mSDate : new Date());
            String eTime = sTime + " 23:59:59";
            ApiClient.getTrackData(mCurObject.getObjectId(), sTime, eTime, new ApiClient.OnReqStartListener() {
                @Override
                public void onReqStart() {
                    mProgressDialog.setMessage(R.string.loading).show();
                }
            }, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("response", response.toString());
                    mProgressDialog.dismiss();
                    try {
                        // Only a response with error 0 loads data. Any other response, or one
                        // without an error field, keeps the old list and starts no playback.
                        if (response.has("error") && response.getInt("error") == 0) {
                            // fastjson maps each result entry to a TrackData; marker clicks also
                            // index into this list.
                            mTrackDataList = JSON.parseArray(response.getJSONArray("result").toString(), TrackData.class);
                            trackPlayBackStart(mTrackDataList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
        }
    }

    private void trackPlayBackStart(List<TrackData> trackDataList) {
        // A new thread for each load; getTrackData has already told the previous one to stop.
        mPlayBackThread = new PlayBackThread(trackDataList);
        mPlayBackThread.start();
    }

    @Override
    public void onBackPressed() {
        // A back press while loading only closes the dialog; the next press closes the activity.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            return;
        }
        finish();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ab_left_btn:
                finish();
                break;
            case R.id.tv_ab_title:
                // The title opens the date picker below the action bar and flips its arrow up.
                tv_ab_title.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.titlebar_arrow_up), null);
                mCalenderPopupWindow.showAsDropDown(actionBarView, 0, 0);
                break;
            case R.id.iv_ab_right_btn:
                onClick_CaptureScreen();
                break;
            case R.id.iv_map_zoomin:
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
                break;
            case R.id.iv_map_zoomout:
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
                break;
            case R.id.btn_startorstop:
                // During playback, this toggles pause on whichever thread isChongXin selects and
                // swaps the icon. After playback ends, it starts a replay from mPlayCount and
                // rewinds to 0 only if that is the last index. With 10 points, mPlayCount stays 9
                // at the end, so the replay starts at 0. Dragging the bar to 4 first draws point 4
                // and leaves mPlayCount at 5, so the replay continues from 5.
                if (mPlayBackThread != null) {
                    if (mStartPlayBack) {
                        if (!isChongXin) {
                            if (mPlayBackThread.suspendFlag) {
                                mPlayBackThread.myresume();
                                btn_startorstop.setBackgroundResource(R.drawable.btn_pause_xml_bg);
                            } else {
                                mPlayBackThread.mysuspend();
                                btn_startorstop.setBackgroundResource(R.drawable.btn_start_xml_bg);
                            }
                        } else {
                            if (chongxinPlayBackThread != null) {
                                if (chongxinPlayBackThread.csuspendFlag) {
                                    chongxinPlayBackThread.myresume();
                                    btn_startorstop.setBackgroundResource(R.drawable.btn_pause_xml_bg);
                                } else {
                                    chongxinPlayBackThread.mysuspend();
                                    btn_startorstop.setBackgroundResource(R.drawable.btn_start_xml_bg);
                                }
                            }
                        }
                    } else {
                        mStartPlayBack = true;
                        btn_startorstop.setBackgroundResource(R.drawable.btn_pause_xml_bg);
                        if (mPlayCount == countSeekMax - 1) {
                            mPlayCount = 0;
                        }
                        isChongXin = true;
                        if (chongxinPlayBackThread != null) {
                            // The old replay thread is told to stop before it is replaced.
                            chongxinPlayBackThread.cmStop = true;
                        }
                        chongxinPlayBackThread = new ChongxinPlayBackThread();
                        chongxinPlayBackThread.start();
                    }
                }
                break;
            case R.id.btn_speed_factor:
                // Each press moves to the next speed: 1500 ms, then 1000, then 500, then back to
                // 1500. The threads read sleeptime at every sleep, so the change applies from the
                // next step.
                if (this.sleeptime == 1000) {
                    btn_sudu.setBackgroundResource(R.drawable.three_speed_xml_bg);
                    this.sleeptime = 500;
                } else if (this.sleeptime == 500) {
                    btn_sudu.setBackgroundResource(R.drawable.one_speed_xml_bg);
                    this.sleeptime = 1500;
                } else if (this.sleeptime == 1500) {
                    btn_sudu.setBackgroundResource(R.drawable.two_speed_xml_bg);
                    this.sleeptime = 1000;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Progress equals a point index, since the bar's max is the last index. Any change, whether
     * from a drag or from setProgress in step message 5, sets mPlayCount and draws that point at
     * once.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (countSeekMax != 0) {
                mPlayCount = progress;
                mPlayHandler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Shares a screenshot composed of the map snapshot and the activity's drawing cache, taken
     * after a two-second delay.
     */
    public void onClick_CaptureScreen() {
        mToast.toastMsg(R.string.screen_capturing);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Read before the snapshot callback runs. The cache is destroyed after sharing
                // opens, so the next capture rebuilds it.
                final Bitmap mActivityBitmap = mRootView.getDrawingCache();
                mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap bitmap) {
                        Bitmap mMapviewBitmap = bitmap;
                        // The canvas is sized to the activity capture in RGB_565. The map is drawn
                        // 48 dp down, and the activity capture is then painted on top, covering
                        // the map wherever it is opaque.
                        Bitmap newbmp = Bitmap.createBitmap(mActivityBitmap.getWidth(),
                                mActivityBitmap.getHeight(), Bitmap.Config.RGB_565);
                        Canvas cv = new Canvas(newbmp);
                        cv.drawBitmap(mMapviewBitmap, 0, DimenUtils.dip2px(mContext, 48.0F), null);
                        cv.drawBitmap(mActivityBitmap, 0, 0, null);
                        cv.save(Canvas.ALL_SAVE_FLAG);
                        cv.restore();

                        String targetUrl = "http://www.xiaoxing.example";
                        String title = "【小星】";
                        String msgContext = "我家宝贝正在使用小星防丢手表, 来自@小星App";
                        String weiboShareText = msgContext + " : " + targetUrl;
                        // The composed bitmap is passed as the share image, and the share panel
                        // opens only after this configuration is set.
                        setUMShareConfig(true, title, msgContext, new UMImage(mContext, newbmp), targetUrl, weiboShareText);
                        mUMController.openShare((Activity) mContext, false);

                        mRootView.destroyDrawingCache();
                    }
                });
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The threads end at their next flag check; a paused one is woken to make it.
        if (chongxinPlayBackThread != null) {
            chongxinPlayBackThread.cmStop = true;
            chongxinPlayBackThread.myresume();
            // The fields are cleared after the stop flags are set, so later clicks find no thread
            // to control.
            chongxinPlayBackThread = null;
            isChongXin = false;
        }
        if (mPlayBackThread != null) {
            mPlayBackThread.mStop = true;
            mPlayBackThread.myresume();
            mPlayBackThread = null;
        }
    }


    //接收后台获取到的每一点的地址
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is the position passed to addTrackDataGetAdr and msg.obj is the address
            // text; the text is written onto the list entry at that index.
            mTrackDataGetAdrList.get(msg.what).setAddress(msg.obj.toString());
        }
    };


    /**
     * Queue of points awaiting an address lookup, filled by addTrackDataGetAdr and drained from
     * its head by GetAdrThread. The list object itself serves as the lock.
     */
    private ArrayList<TrackDataGetAdr> mTrackDataGetAdrList;

    /**
     * Worker that looks up addresses one at a time, in queue order.
     */
    class GetAdrThread extends Thread {

        /**
         * stopThread clears this flag; the loop ends at its next check, once the current lookup or
         * sleep finishes.
         */
        private boolean isAlive = true;

        @Override
        public void run() {
            super.run();
            while (isAlive) {
                boolean isEmpty;
                synchronized (mTrackDataGetAdrList) {
                    isEmpty = mTrackDataGetAdrList.isEmpty();
                }
                // An empty queue is polled again every 500 ms.
                if (isEmpty) {
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {

                    }
                } else {
                    TrackDataGetAdr item = mTrackDataGetAdrList.get(0);
                    // The lookup blocks this worker thread. An empty result is replaced with
                    // placeholder text, so the entry still receives a value.
                    String address = GetAdressFromLatLon.getAdressFromLonLat(item.getLon(), item.getLat());
                    if (StringUtils.isEmpty(address)) {
                        address = "地址正在刷新中...";
                    }
                    synchronized (mTrackDataGetAdrList) {
                        // The head is removed only after its lookup, so the queue is not empty
                        // while that item is being processed.
                        mTrackDataGetAdrList.remove(0);
                    }
                    Message msg = new Message();
                    msg.what = item.position;
                    msg.obj = address;
                    // mHandler applies the result on the main thread, where it was created.
                    mHandler.sendMessage(msg);
                }
            }
        }

        public void stopThread() {
            isAlive = false;
        }

        public void addTrackDataGetAdr(TrackData data, int p) {
            TrackDataGetAdr item = new TrackDataGetAdr(data, p);
            synchronized (mTrackDataGetAdrList) {
                mTrackDataGetAdrList.add(item);
            }
        }
    }

    /**
     * Queue entry carrying only the point's longitude and latitude plus the position it was queued
     * with.
     */
    class TrackDataGetAdr extends TrackData {

        public int position;

        public TrackDataGetAdr(TrackData data, int p) {
            position = p;
            setLon(data.getLon());
            setLat(data.getLat());
        }
    }

    /**
     * Runs on the main thread's looper and draws playback in response to codes from the worker
     * threads. Code 0 draws the point at mPlayCount, 3 frames the start and end, 5 advances
     * through the seek bar, and 4 and 6 stop playback for an empty or missing list.
     */
    private class PlayBackHandler extends Handler {
        private int mListCount;
        private List<TrackData> mPlayBackList;
        private ProgressDialog progressDialog;

        /**
         * Called from PlayBackThread before any step message. It resets mPlayCount to 0 and sets
         * the bar's max to the last index, so 5 points give max 4 and each progress value is a
         * point index; a single point still gets max 1.
         */
        public void setPlayBackList(List<TrackData> playBackList) {
            mPlayBackList = playBackList;
            mListCount = mPlayBackList.size();
            mPlayCount = 0;
            countSeekMax = mListCount;
            if (mListCount > 1) {
                seekbar.setMax(mListCount - 1);
            } else {
                seekbar.setMax(1);
            }
            seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Nothing is drawn once the activity is finishing or the index has run past
                    // the list.
                    if (!isFinishing() && mPlayCount < mListCount) {
                        if (mCarMark != null) {
                            mCarMark.hide();
                        }
                        TrackData data = mPlayBackList.get(mPlayCount);
                        LatLng geo = mCoordinateConverter.coord(new LatLng(Double.parseDouble(data.getLat()), Double.parseDouble(data.getLon())))
                                .from(CoordinateConverter.CoordType.GPS).convert();
                        data.setAddress("sss");
                        // One car marker is reused across steps; it is hidden before each update
                        // and recreated only after getTrackData clears it.
                        if (mCarMark == null) {
                            mCarMark = new PlayBackMarkerMapPop(mMapView, mContext);
                        }
                        mCarMark.showInfo(mCurObject, data);
                        // With more than two points, each step draws one two-point segment.
                        // mLinePoints already holds the previous point; the current point is
                        // added, the line is drawn and the list cleared, then the current point is
                        // kept. For example, at step 3 the list holds point 2, gains point 3, and
                        // segment 2 to 3 is drawn.
                        if (mPlayBackList.size() > 2) {
                            if (mLastPlayBackPoint != null) {
                                mLinePoints.add(geo);
                                mBaiduMap.addOverlay(new PolylineOptions().width(DimenUtils.dip2px(mContext, 2))
                                        .color(0xaa0000ff).points(mLinePoints));
                                mLinePoints.clear();
                            }
                            if (mPlayCount != 0 || mPlayCount == mListCount) {
                                // Each point after the first gets a small marker whose z-index is
                                // its list index, which the marker click listener reads back.
                                mBaiduMap.addOverlay(new MarkerOptions().position(geo).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_track_point))
                                        .zIndex(mPlayCount).anchor(0.5f, 0.5f).title("终点"));
                            }
                            mLinePoints.add(geo);
                            mLastPlayBackPoint = geo;
                        } else if (mPlayBackList.size() == 2) {
                            mLinePoints.add(geo);
                            if (mLastPlayBackPoint != null) {
                                mLinePoints.add(mLastPlayBackPoint);
                                mBaiduMap.addOverlay(new PolylineOptions().width(DimenUtils.dip2px(mContext, 2))
                                        .color(0xaa0000ff).points(mLinePoints));
                                mLinePoints.clear();
                            }
                            mLastPlayBackPoint = geo;
                        }
                        // The last point ends playback: both threads are told to stop, the button
                        // shows start, and mStartPlayBack turns false, so the next press begins a
                        // replay. The return skips the increment, so mPlayCount stays on the last
                        // index.
                        if (mPlayCount == mListCount - 1) {
                            btn_startorstop.setBackgroundResource(R.drawable.btn_start_xml_bg);
                            Toast.makeText(mContext, getString(R.string.playback_over), Toast.LENGTH_SHORT).show();
                            if (mPlayBackThread != null) {
                                mPlayBackThread.mStop = true;
                            }
                            if (chongxinPlayBackThread != null) {
                                chongxinPlayBackThread.cmStop = true;
                            }
                            mStartPlayBack = false;
                            isChongXin = false;
                            mLastPlayBackPoint = null;
                            mLinePoints.clear();
                            return;
                        }
                        mPlayCount++;
                    }
                    break;
                case 1:
                    progressDialog = ProgressDialog.show(mContext, null, getString(R.string.getting_trajectory_data),
                            false, true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    break;
                case 3:
                    // Zooms in, then fits the view to the start and end points over 500 ms. Their
                    // markers get z-indexes 0 and the last index, so clicks on them map to those
                    // points.
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomBy(6));
                    LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
                    TrackData data = mPlayBackList.get(0);
                    LatLng point = mCoordinateConverter.from(CoordinateConverter.CoordType.GPS)
                            .coord(new LatLng(Double.parseDouble(data.getLat()), Double.parseDouble(data.getLon()))).convert();
                    latLngBoundsBuilder.include(point);
                    mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.mipmap.start_point))
                            .zIndex(0).anchor(0.5f, 0.5f).title("起点"));
                    data = mPlayBackList.get(mListCount - 1);
                    point = mCoordinateConverter.from(CoordinateConverter.CoordType.GPS)
                            .coord(new LatLng(Double.parseDouble(data.getLat()), Double.parseDouble(data.getLon()))).convert();
                    latLngBoundsBuilder.include(point);
                    mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.mipmap.end_point))
                            .zIndex(mListCount - 1).anchor(0.5f, 0.5f).title("终点"));
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build()), 500);
                    // The bar goes back to 0 for the new list; if it was already 0, no change is
                    // reported, which step 5 accounts for.
                    seekbar.setProgress(0);
                    break;
                case 4:
                    // Empty list: both threads are told to stop and the user is told there is no
                    // track for the day.
                    if (chongxinPlayBackThread != null) {
                        chongxinPlayBackThread.cmStop = true;
                    }
                    if (mPlayBackThread != null) {
                        mPlayBackThread.mStop = true;
                    }
                    btn_startorstop.setBackgroundResource(R.drawable.btn_start_xml_bg);
                    Toast.makeText(mContext, getString(R.string.no_trajectory_data), Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    // SeekBar reports progress only when the value actually changes, so a step at
                    // the bar's current position, as the first point of a load with the bar at 0,
                    // draws its point directly.
                    if (seekbar.getProgress() == mPlayCount) {
                        sendEmptyMessage(0);
                    } else {
                        seekbar.setProgress(mPlayCount);
                    }
                    break;
                case 6:
                    // Missing list: the same stop, but without a message.
                    if (chongxinPlayBackThread != null) {
                        chongxinPlayBackThread.cmStop = true;
                    }
                    if (mPlayBackThread != null) {
                        mPlayBackThread.mStop = true;
                    }
                    btn_startorstop.setBackgroundResource(R.drawable.btn_start_xml_bg);
                    break;
            }
        }
    }

    /**
     * Timer thread for a fresh load. It sets up the handler, waits two seconds after the framing
     * message, then sends one step message per sleeptime until mStop, blocking on its own monitor
     * while suspended.
     */
    private class PlayBackThread extends Thread {
        public volatile boolean suspendFlag = false;// 控制线程的暂停和恢复
        /**
         * mysuspend only sets the flag, and the loop blocks before the next step. myresume clears
         * the flag and wakes a thread waiting in run, which is also how a stop request reaches a
         * paused thread.
         */
        public synchronized void mysuspend(){
            suspendFlag = true;
        }
        public synchronized void myresume() {
            suspendFlag = false;
            notify();
        }
        private List<TrackData> mPlayBackList;
        public volatile boolean mStop;

        public PlayBackThread(List<TrackData> trackDataList) {
            mPlayBackList = trackDataList;
        }

        @Override
        public void run() {
            if (mPlayBackList != null) {
                if (mPlayBackList.size() > 0) {
                    countSeekMax = mPlayBackList.size();
                    mPlayHandler.setPlayBackList(mPlayBackList);
                    try {
                        mPlayHandler.sendEmptyMessage(3);
                        // Stepping starts two seconds after the map framing is requested.
                        sleep(2000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    while (!mStop) {
                        while (suspendFlag) {//线程暂停时在此等待唤醒
                            try {
                                // Checked again under the lock, so a resume between the check
                                // above and wait() is not lost.
                                synchronized (this) {
                                    if (suspendFlag) {
                                        wait();
                                    }
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // mStop is checked again after a pause, so a thread woken only to stop
                        // sends no further step.
                        if (!mStop) {
                            mPlayHandler.sendEmptyMessage(5);
                        }
                        try {
                            // sleeptime is read on every pass, so a speed change applies to the
                            // next step.
                            sleep(sleeptime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // countSeekMax 0 makes the seek listener ignore bar changes.
                    countSeekMax = 0;
                    mPlayHandler.sendEmptyMessage(4);
                }
            } else {
                countSeekMax = 0;
                mPlayHandler.sendEmptyMessage(6);
            }
        }
    }

    /**
     * Replay timer started from the start/stop button after playback has ended. It skips setup and
     * reuses the handler's current list, so it continues from whatever mPlayCount holds; pausing
     * and stopping work as in PlayBackThread.
     */
    private class ChongxinPlayBackThread extends Thread {
        public volatile boolean csuspendFlag = false;// 控制线程的暂停和恢复
        public synchronized void mysuspend(){
            csuspendFlag = true;
        }
        public synchronized void myresume() {
            csuspendFlag = false;
            notify();
        }
        public volatile boolean cmStop;

        @Override
        public void run() {
            while (!cmStop) {
                while(csuspendFlag){//线程暂停时在此等待唤醒
                    try {
                        synchronized (this) {
                            if (csuspendFlag) {
                                wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!cmStop) {
                    mPlayHandler.sendEmptyMessage(5);
                }
                try {
                    sleep(sleeptime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
