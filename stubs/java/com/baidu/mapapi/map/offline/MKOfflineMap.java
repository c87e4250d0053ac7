/*
 * Stand-in for the Baidu map SDK's offline maps (see com.baidu.mapapi.SDKInitializer): the map data
 * service is not rebuilt. It offers a fixed list of cities; a started download grows by a fifth
 * every half second on the main thread and reports each step to the listener.
 */
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Downloads live in one static list shared by all instances; a pause, a removal or a finished
 * ratio ends the chain of delayed steps at its next run, and destroy() only silences the listener.
 */
public class MKOfflineMap {

    public static final int TYPE_DOWNLOAD_UPDATE = 0;

    private static final String[] CITIES = {"北京市", "上海市", "广州市", "深圳市", "杭州市"};
    private static final int[] CITY_IDS = {131, 289, 257, 340, 179};
    private static final ArrayList<MKOLUpdateElement> sLocalMaps = new ArrayList<MKOLUpdateElement>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MKOfflineMapListener mListener;

    public boolean init(MKOfflineMapListener listener) {
        mListener = listener;
        return true;
    }

    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        ArrayList<MKOLSearchRecord> cities = new ArrayList<MKOLSearchRecord>();
        for (int i = 0; i < CITIES.length; i++) {
            MKOLSearchRecord record = new MKOLSearchRecord();
            record.cityID = CITY_IDS[i];
            record.cityName = CITIES[i];
            // Made-up sizes, 20 MB for the first city and 5 MB more for each next; the SDK reports
            // each package's real size.
            record.size = (20 + 5 * i) * 1024 * 1024;
            cities.add(record);
        }
        return cities;
    }

    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        return new ArrayList<MKOLUpdateElement>(sLocalMaps);
    }

    public MKOLUpdateElement getUpdateInfo(int cityID) {
        for (MKOLUpdateElement element : sLocalMaps) {
            if (element.cityID == cityID) {
                return element;
            }
        }
        return null;
    }

    public boolean start(int cityID) {
        MKOLUpdateElement element = getUpdateInfo(cityID);
        if (element == null) {
            for (MKOLSearchRecord record : getOfflineCityList()) {
                if (record.cityID == cityID) {
                    element = new MKOLUpdateElement();
                    element.cityID = cityID;
                    element.cityName = record.cityName;
                    sLocalMaps.add(element);
                }
            }
        }
        if (element == null || element.status == MKOLUpdateElement.FINISHED) {
            return false;
        }
        element.status = MKOLUpdateElement.DOWNLOADING;
        step(element);
        return true;
    }

    private void step(final MKOLUpdateElement element) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (element.status != MKOLUpdateElement.DOWNLOADING || !sLocalMaps.contains(element)) {
                    return;
                }
                element.ratio = Math.min(100, element.ratio + 20);
                if (element.ratio == 100) {
                    element.status = MKOLUpdateElement.FINISHED;
                } else {
                    step(element);
                }
                if (mListener != null) {
                    mListener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, element.cityID);
                }
            }
        }, 500);
    }

    public boolean pause(int cityID) {
        MKOLUpdateElement element = getUpdateInfo(cityID);
        if (element == null || element.status != MKOLUpdateElement.DOWNLOADING) {
            return false;
        }
        element.status = MKOLUpdateElement.SUSPENDED;
        return true;
    }

    public boolean remove(int cityID) {
        return sLocalMaps.remove(getUpdateInfo(cityID));
    }

    public void destroy() {
        mListener = null;
    }
}
