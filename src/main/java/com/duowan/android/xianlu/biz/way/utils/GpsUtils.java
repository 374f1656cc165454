/*
 * Static helpers for location: the fixed-point form of a coordinate, a check on whether the GPS
 * provider is on, and opening the system location settings.
 */
package com.duowan.android.xianlu.biz.way.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class GpsUtils {

	/**
	 * 经纬度的定点数: 度 * 1E6, 与 LocInfo 相同
	 */
	public static long doubleToLong(double value) {
		// The value is rounded, not truncated: 116.397128 becomes 116397128, and -1.0 becomes
		// -1000000.
		return Math.round(value * 1E6);
	}

	/**
	 * GPS 定位是否打开
	 */
	public static boolean isOpen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A missing location service counts as GPS being off instead of throwing.
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 打开系统的定位设置页面
	 */
	public static void openGPSpage(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		if (!(context instanceof Activity)) {
			// A non-Activity context has no task to start into, and the platform refuses to start
			// an activity from it without this flag.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
