/*
 * Process-wide holder of a private SharedPreferences file named "mySet" that stores setting
 * switches as booleans under fixed keys. The save methods write one or more keys through a single
 * editor and commit synchronously. getMySetBean reads the switches back into a MySetBean and
 * applies defaults for keys never written. The helper also reports the app's version name and code
 * from the package manager.
 */
package com.duowan.android.xianlu.biz.my.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.duowan.android.xianlu.biz.my.model.MySetBean;
import com.duowan.android.xianlu.util.log.Log;

public class MySetHelper {

	private static final String tag = MySetHelper.class.getName();
	private Context context;
	private SharedPreferences sharedPreferences;
	private static MySetHelper mySetHelper;

	private MySetHelper(Context ctx) {
		context = ctx;
		sharedPreferences = ctx.getSharedPreferences(
				"mySet", Context.MODE_PRIVATE);
	}

	/**
	 * Creates the instance lazily and keeps the first Context it is given; later calls ignore
	 * their argument.
	 */
	public static MySetHelper getInstance(Context ctx) {
		if (mySetHelper == null) {
			mySetHelper = new MySetHelper(ctx);
		}
		return mySetHelper;
	}

	public void saveConnectWifiAutoSyncWay(boolean autoSync) {
		Log.i(tag,
				String.format(
						"saveConnectWifiAutoSyncWay, autoSync=%s",
						autoSync));
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("CONNECT_WIFI_AUTO_SYNC_WAY", autoSync);
		// These key strings must match the ones read in getMySetBean, or saved values fall back to
		// defaults there.
		editor.commit();
	}

	public void saveMsgNotice(boolean wayFollow, boolean wayDownload,
			boolean wayFavorite) {
		Log.i(tag,
				String.format(
						"saveMsgNotice, wayFollow=%s, wayDownload=%s, wayFavorite=%s",
						wayFollow, wayDownload, wayFavorite));
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("MSG_NOTICE_WAY_FOLLOW", wayFollow);
		editor.putBoolean("MSG_NOTICE_WAY_DOWNLOAD", wayDownload);
		editor.putBoolean("MSG_NOTICE_WAY_FAVORITE", wayFavorite);
		editor.commit();
	}

	public void saveNaviNotice(boolean wayPoint, boolean outWay, boolean km) {
		Log.i(tag,
				String.format(
						"saveNaviNotice, wayPoint=%s, outWay=%s, km=%s",
						wayPoint, outWay, km));
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("NAVI_NOTICE_WAY_POINT", wayPoint);
		editor.putBoolean("NAVI_NOTICE_OUT_WAY", outWay);
		editor.putBoolean("NAVI_NOTICE_KM", km);
		editor.commit();
	}

	/**
	 * 获取sp中保存的设置信息
	 */
	public MySetBean getMySetBean() {
		// When a key is unset, the Wi-Fi auto-sync switch defaults to false and every other switch
		// to true. No method here writes the BIND_ACCOUNT keys by name, so they read true unless
		// saveSingle has stored them.
		MySetBean mySetBean = new MySetBean();
		mySetBean.setConnectWifiAutoSyncWay(sharedPreferences.getBoolean(
						"CONNECT_WIFI_AUTO_SYNC_WAY", false));
		mySetBean.setMsgNoticeWayDownload(sharedPreferences.getBoolean(
				"MSG_NOTICE_WAY_DOWNLOAD", true));
		mySetBean.setMsgNoticeWayFavorite(sharedPreferences.getBoolean(
				"MSG_NOTICE_WAY_FAVORITE", true));
		mySetBean.setMsgNoticeWayFollow(sharedPreferences.getBoolean(
				"MSG_NOTICE_WAY_FOLLOW", true));
		mySetBean.setNaviNoticeKm(sharedPreferences.getBoolean("NAVI_NOTICE_KM",
				true));
		mySetBean.setNaviNoticeOutWay(sharedPreferences.getBoolean("NAVI_NOTICE_OUT_WAY",
				true));
		mySetBean.setNaviNoticeWayPoint(sharedPreferences.getBoolean("NAVI_NOTICE_WAY_POINT",
				true));
		mySetBean.setBindAccountQQ(sharedPreferences.getBoolean("BIND_ACCOUNT_QQ",
				true));
		mySetBean.setBindAccountWechat(sharedPreferences.getBoolean("BIND_ACCOUNT_WECHAT",
				true));
		mySetBean.setBindAccountWeibo(sharedPreferences.getBoolean("BIND_ACCOUNT_WEIBO",
				true));
		return mySetBean;
	}

	/**
	 * 通用保存_setting 中单个属性
	 */
	public void saveSingle(String key, boolean value) {
		// The timing includes commit, which writes to disk on the calling thread, and the elapsed
		// milliseconds go to the debug log.
		long now = System.currentTimeMillis();
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
		Log.d(tag, String.format(
				"saveSingle, key=%s, value=%s, cost %s ms", key, value,
				(System.currentTimeMillis() - now)));
	}
	/**
	 * 通用获取_setting 中单个属性
	 */
	public boolean getSingle(String key, boolean defaultValue) {
		long now = System.currentTimeMillis();
		boolean value = sharedPreferences.getBoolean(key, defaultValue);
		Log.d(tag, String.format(
				"getSingle, key=%s, value=%s, cost %s ms", key, value,
				(System.currentTimeMillis() - now)));
		return value;
	}
	
	/**
	 * 设置中获取当前版本号名字
	 */
	public String getVersionName() {
		// Returns "" if the package lookup throws.
		String versionName = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 1);
			Log.i(tag,
					String.format("getVersionName, versionName=%s, versionCode=%s",
							pi.versionName, pi.versionCode));
			versionName = pi.versionName;
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		}
		return versionName;
	}

	/**
	 * 设置中获取当前版本号
	 */
	public int getVersionCode() {
		// Returns 0 if the package lookup throws.
		int versionCode = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 1);
			Log.i(tag,
					String.format("getVersionName, versionName=%s, versionCode=%s",
							pi.versionName, pi.versionCode));
			versionCode = pi.versionCode;
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		}
		return versionCode;
	}

}
