/* Stand-in for the Baidu map SDK's offline maps (see MKOfflineMap): a city that can be downloaded. */
package com.baidu.mapapi.map.offline;

public class MKOLSearchRecord {

    public int cityID;
    public String cityName;
    public long size;
}
