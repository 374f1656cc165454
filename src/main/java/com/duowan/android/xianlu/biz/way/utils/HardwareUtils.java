/*
 * Small device helpers: one fixed-length vibration, and two network checks that pass straight
 * through to BaseTools.
 */
package com.duowan.android.xianlu.biz.way.utils;

import android.content.Context;
import android.os.Vibrator;

import com.duowan.android.xianlu.util.BaseTools;

public class HardwareUtils {

	/**
	 * Length of the single vibration pulse, in milliseconds.
	 */
	private static final long VIBRATE_MILLIS = 500;

	/**
	 * 震动提示, vibrator 为 null 时什么也不做
	 */
	public static void vibrate(Vibrator vibrator) {
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_MILLIS);
		}
	}

	public static boolean isNetworkConnected(Context context) {
		return BaseTools.isNetworkAvailable(context);
	}

	public static boolean isWifiConnected(Context context) {
		return BaseTools.isWifiConnected(context);
	}
}
