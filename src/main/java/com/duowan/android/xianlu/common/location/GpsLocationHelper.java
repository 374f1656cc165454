/*
 * Keeps one shared helper that picks an enabled location provider, records the device's
 * coordinates and stores the latest fix in a file cache. The caller must call init with a context
 * before anything else, because initCurrentLocation and both file methods use that context.
 * initCurrentLocation saves the provider's last known location right away and then registers
 * locationListener. Each later fix goes through saveLocation into saveGpsLocationToFile, which
 * writes it as JSON. readGpsLocationFromFile reads that JSON back. It can therefore return a fix
 * saved earlier, even when no provider is enabled now.
 */
package com.duowan.android.xianlu.common.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.duowan.android.xianlu.common.location.domain.GpsLocation;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.file.FileCacheType;
import com.duowan.android.xianlu.util.file.FileCacheUtil;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.List;

public class GpsLocationHelper {
	private static final String tag = GpsLocationHelper.class.getSimpleName();
	private static GpsLocationHelper gpsLocationHelper;
	
	private LocationManager locationManager;
	private Context context;
	private String locationProvider;
	/**
	 * Counts only listener callbacks, not the last-known fix saved at start-up; it is reset to 0
	 * on each initCurrentLocation call.
	 */
	private int locationChangedTimes;

	private GpsLocationHelper() {}
	
	public static GpsLocationHelper getInstance() {
		if (gpsLocationHelper == null) {
			gpsLocationHelper = new GpsLocationHelper();
		}
		return gpsLocationHelper;
	}

	/**
	 * A null context keeps the context from an earlier call; the first call must pass a non-null
	 * one.
	 */
	public void init(Context _context) {
		if (_context != null) {
			this.context = _context;
		}
		initCurrentLocation();
	}
	
	public void initCurrentLocation() {
		locationChangedTimes = 0;
		double latitude = 0d;  //纬度  
		double longitude = 0d;//经度  
		Log.i(tag, String.format("initCurrentLocation begin, latitude:%s, longitude:%s",
				latitude, longitude));
		// Get the location manager
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Prefer the network provider, fall back to GPS
		List<String> providers = locationManager.getProviders(true);
		Log.i(tag, String.format("initCurrentLocation providers:%s", JSON.toJSONString(providers)));
		
		// The network provider wins whenever both are enabled. With neither enabled, a toast is
		// shown and no listener is registered, so nothing new is saved until this method runs
		// again.
		if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
			locationProvider = LocationManager.NETWORK_PROVIDER;
		} else if (providers.contains(LocationManager.GPS_PROVIDER)) {
			locationProvider = LocationManager.GPS_PROVIDER;
		} else {
			ToastUtil.show(context, "请打开GPS和网络进行定位", Toast.LENGTH_LONG);
			return;
		}
		
		Location lastKnownLocation = locationManager.getLastKnownLocation(locationProvider);
		if (lastKnownLocation != null) {
			saveLocation(lastKnownLocation);
		} else {
			Log.i(tag, "last known location is null");
		}
		
		// Request location updates
		locationManager.requestLocationUpdates(locationProvider, 1000, 0, locationListener);
	}
	
	private void saveLocation(Location location) {
		if (location == null) {
			Log.e(tag, "location is null");
			return;
		}
		String msg = "当前坐标点: 纬度：" + location.getLatitude() + ", 经度：" + location.getLongitude();
		
		// The counter reaches 11 on the eleventh callback, and listening stops then. That fix is
		// still saved below, because removal does not skip the write.
		if (locationChangedTimes > 10) {
			locationManager.removeUpdates(locationListener);
		}
		
		saveGpsLocationToFile(location);
	}
	
	/**
	 * Every callback both counts the fix and persists it. Provider status changes are only logged.
	 */
	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			Log.i(tag, String.format("Location changed, location:%s", JSON.toJSONString(location)));
			locationChangedTimes++;
			saveLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.i(tag, String.format("onStatusChanged, provider:%s, status:%s",
					provider, status));
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.i(tag, String.format("onProviderEnabled, provider:%s", provider));
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.i(tag, String.format("onProviderDisabled, provider:%sScreenLockLocation", provider));
		}
	};
	
	/**
	 * 保存最后一次已知经纬度
	 */
	private void saveGpsLocationToFile(Location location) {
		// Always labelled WGS-84, the frame Android's Location reports in. The create time is the
		// moment of saving, not the fix's own timestamp.
		GpsLocation gpsLocation = new GpsLocation();
		gpsLocation.setCoordSys("WGS-84");
		gpsLocation.setLatitude(location.getLatitude());
		gpsLocation.setLongitude(location.getLongitude());
		gpsLocation.setCreateTime(System.currentTimeMillis());
		
		String json = JSON.toJSONString(gpsLocation);
		Log.i(tag, String.format("saveGpsLocationToFile gpsLocationJson=%s", json));
		// Each write replaces the single cached entry, so only the most recent fix survives.
		FileCacheUtil.writeCacheFile(context, FileCacheType.LAST_KNOWN_GPS_LOCATION, json);
	}
	
	public GpsLocation readGpsLocationFromFile() {
		String json = FileCacheUtil.readCacheFile(context, FileCacheType.LAST_KNOWN_GPS_LOCATION);
		Log.i(tag, String.format("readGpsLocationFromFile gpsLocationJson=%s", json));
		// A missing or empty cache entry and unparsable JSON both end in null, so callers must
		// handle null.
		if (StringUtil.isNotEmpty(json)) {
			try {
				GpsLocation gpsLocation = JSON.parseObject(json, GpsLocation.class);
				return gpsLocation;
			} catch (Exception e) {
				Log.e(tag, e.getMessage(), e);
			}
		}
		return null;
	}
}
