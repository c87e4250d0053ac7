/* Stand-in for the Baidu map SDK (see SDKInitializer): a named place of the map that was tapped. */
package com.baidu.mapapi.map;

public class MapPoi {
}
