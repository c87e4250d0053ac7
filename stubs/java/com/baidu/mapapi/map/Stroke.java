/* Stand-in for the Baidu map SDK (see SDKInitializer): the outline of a shape. */
package com.baidu.mapapi.map;

public class Stroke {

    public Stroke(int strokeWidth, int color) {
    }
}
