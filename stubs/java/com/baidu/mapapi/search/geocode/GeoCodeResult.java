/* Stand-in for the Baidu map SDK's search service (see GeoCoder): the point of an address. */
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
