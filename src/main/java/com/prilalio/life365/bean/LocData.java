/*
 * Serializable holder for one located object's position report: identity and names, longitude and
 * latitude, GPS and GSM signal, voltage, positioning mode and GPS time, each kept as a String with
 * a plain getter and setter and no validation.
 */
package com.prilalio.life365.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape and any
 * field change alters it.
 */
public class LocData implements Serializable {
    private String ObjectID;
    private String HumanName;
    private String NickName;
    /**
     * Coordinates stay text, so callers must parse them and handle null or non-numeric values
     * themselves.
     */
    private String Lon;
    private String Lat;
    private String GPSSignal;
    private String GSMSignal;
    private String Voltage;
    private String PosMode;
    private String GPSTime;


    public String getObjectID() {
        return ObjectID;
    }

    public void setObjectID(String objectID) {
        ObjectID = objectID;
    }

    public String getHumanName() {
        return HumanName;
    }

    public void setHumanName(String humanName) {
        HumanName = humanName;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getLon() {
        return Lon;
    }

    public void setLon(String lon) {
        Lon = lon;
    }

    public String getLat() {
        return Lat;
    }

    public void setLat(String lat) {
        Lat = lat;
    }

    public String getGPSSignal() {
        return GPSSignal;
    }

    public void setGPSSignal(String GPSSignal) {
        this.GPSSignal = GPSSignal;
    }

    public String getGSMSignal() {
        return GSMSignal;
    }

    public void setGSMSignal(String GSMSignal) {
        this.GSMSignal = GSMSignal;
    }

    public String getVoltage() {
        return Voltage;
    }

    public void setVoltage(String voltage) {
        Voltage = voltage;
    }

    public String getPosMode() {
        return PosMode;
    }

    public void setPosMode(String posMode) {
        PosMode = posMode;
    }

    public String getGPSTime() {
        return GPSTime;
    }

    public void setGPSTime(String GPSTime) {
        this.GPSTime = GPSTime;
    }
}
