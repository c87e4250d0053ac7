/*
 * Holds one safe region. Every field except the ID is a string, including radius and coordinates,
 * so callers parse them before doing arithmetic. The names match the form fields that
 * ApiClient.submitSafeAreaInfo posts.
 */
package com.prilalio.life365.bean;

import java.io.Serializable;

/**
 * 安全区域（电子围栏）。时间为 yyyy-MM-dd HH:mm:ss，周期为星期数字串，半径单位米，
 * 中心点为地图坐标。
 */
public class SafeRegion implements Serializable {

    private static final long serialVersionUID = -2306873916582734019L;

    private int SafeRegionID;
    private String SafeRegionName;
    private String StartTime;
    private String StopTime;
    private String Period;
    /**
     * Text such as 500 for 500 metres, which must be parsed before it is drawn or compared.
     */
    private String DefenseRadius;
    private String Address;
    private String Lat;
    /**
     * Longitude, named Lon to match the field ApiClient posts longitude under.
     */
    private String Lon;

    public int getSafeRegionID() {
        return SafeRegionID;
    }

    public void setSafeRegionID(int safeRegionID) {
        SafeRegionID = safeRegionID;
    }

    public String getSafeRegionName() {
        return SafeRegionName;
    }

    public void setSafeRegionName(String safeRegionName) {
        SafeRegionName = safeRegionName;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getStopTime() {
        return StopTime;
    }

    public void setStopTime(String stopTime) {
        StopTime = stopTime;
    }

    public String getPeriod() {
        return Period;
    }

    public void setPeriod(String period) {
        Period = period;
    }

    public String getDefenseRadius() {
        return DefenseRadius;
    }

    public void setDefenseRadius(String defenseRadius) {
        DefenseRadius = defenseRadius;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getLat() {
        return Lat;
    }

    public void setLat(String lat) {
        Lat = lat;
    }

    public String getLon() {
        return Lon;
    }

    public void setLon(String lon) {
        Lon = lon;
    }
}
