/*
 * Carries a location message: latitude and longitude as doubles plus a map type string, with plain
 * accessors and no range checks. Unset coordinates read as 0.0.
 */
package com.synovia.yiconnect.im.message;

import java.io.Serializable;

/**
 *  位置信息
 */
public class YIImLocationMessage extends YIImMessage implements Serializable {

	private static final long serialVersionUID = 6L;
	/**
	 * 纬度
	 */
	private double latitude;					
	/**
	 * 经度
	 */
	private double longitude;				
	/**
	 * 地图类型
	 */
    public final static String YIMAP_BAIDU = "baidu";
    public final static String YIMAP_GPS = "gps";
    public final static String YIMAP_TUBA = "mapbar";
    public final static String YIMAP_DEFAULT = "";
	/**
	 * Not restricted to the YIMAP_ constants above; any string, or null if never set, is stored as
	 * given.
	 */
	private String mapType;

    public double getLatitude() {
		return latitude;
	}

    public double getLongitude() {
		return longitude;
	}

	public String getMapType() {
		return mapType;
	}

    public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

    public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setMapType(String mapType) {
		this.mapType = mapType;
	}


}
