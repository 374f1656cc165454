/*
 * Holds one saved coordinate with its coordinate-system label and creation time, and is stored as
 * JSON by the location cache. Setting latitude or longitude also stores a long form derived by
 * GpsUtils.doubleToLong. The two forms match only while they are set through those setters.
 */
package com.duowan.android.xianlu.common.location.domain;

import com.duowan.android.xianlu.biz.way.utils.GpsUtils;

public class GpsLocation {

	private String coordSys;
	private double longitude; 
	private double latitude;
	
	private long longitudeLong; 
	private long latitudeLong;
	
	private long createTime;

	public String getCoordSys() {
		return coordSys;
	}

	public void setCoordSys(String coordSys) {
		this.coordSys = coordSys;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
		
		// Keeps the long form in step with the new value; calling setLongitudeLong afterwards
		// replaces it on its own.
		setLongitudeLong(GpsUtils.doubleToLong(longitude));
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
		
		setLatitudeLong(GpsUtils.doubleToLong(latitude));
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	public long getLongitudeLong() {
		return longitudeLong;
	}

	public void setLongitudeLong(long longitudeLong) {
		this.longitudeLong = longitudeLong;
	}

	public long getLatitudeLong() {
		return latitudeLong;
	}

	public void setLatitudeLong(long latitudeLong) {
		this.latitudeLong = latitudeLong;
	}
	
}
