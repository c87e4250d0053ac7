/*
 * Serializable point on a track: longitude, latitude, GPS time, positioning mode and address, all
 * Strings with plain accessors.
 */
package com.prilalio.life365.bean;

import java.io.Serializable;

public class TrackData implements Serializable {

	private String Lon;
	private String Lat;
	private String GPSTime;

	private String PosMode;

	/**
	 * Address is a separate String field and is not derived from the coordinates within this
	 * class.
	 */
	private String Address;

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

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}
}
