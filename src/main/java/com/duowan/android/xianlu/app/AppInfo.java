/*
 * Builds the device-information headers on the first call, caches the map in a static field and
 * returns that same map on every later call; synchronized keeps two first callers from building it
 * twice.
 */
package com.duowan.android.xianlu.app;

import android.content.Context;
import android.os.Build;

import com.duowan.android.xianlu.util.DeviceUtil;
import com.duowan.android.xianlu.util.log.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 客户端设备信息，作为通用请求头随每个请求发给服务端。
 */
public class AppInfo {

	private static final String tag = AppInfo.class.getSimpleName();

	private static Map<String, String> headerMap;

	/**
	 * 通用的设备信息请求头: built on the first request, the same map for all later ones (callers only read it)
	 */
	public static synchronized Map<String, String> deviceInfoHeaderMap() {
		if (headerMap != null) {
			return headerMap;
		}
		Context ctx = AppApplication.instance;
		Map<String, String> map = new HashMap<String, String>();
		map.put("platform", "android");
		map.put("osVersion", Build.VERSION.RELEASE);
		map.put("model", Build.MODEL);
		map.put("deviceId", DeviceUtil.getDeviceId(ctx));
		// If the version lookup throws, the error is logged and the map is still cached without
		// appVersion, so the lookup is never retried.
		try {
			map.put("appVersion", ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		}
		headerMap = map;
		return map;
	}
}
