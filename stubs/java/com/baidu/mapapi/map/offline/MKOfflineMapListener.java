/* Stand-in for the Baidu map SDK's offline maps (see MKOfflineMap): receives download progress. */
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {

    void onGetOfflineMapState(int type, int state);
}
