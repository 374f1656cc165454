/*
 * Initializes the process-wide helpers once when the application starts, and gives static access
 * to shared preferences, the location client and image display options. onCreate sets instance
 * first. The image loader is configured only after FilePathUtil is initialized, because its disk
 * cache directory comes from there. Every display-option builder starts from one base builder with
 * memory and disk caching, EXIF orientation and RGB_565. Each variant adds a post-processor or a
 * displayer and returns a fresh builder that callers may change further.
 */
package com.duowan.android.xianlu.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.baidu.location.LocationClient;
import com.duowan.android.xianlu.broadcast.NetworkChangeReceiver;
import com.duowan.android.xianlu.common.location.GpsLocationHelper;
import com.duowan.android.xianlu.common.onlineparam.OnlineParamHelper;
import com.duowan.android.xianlu.common.universalimageloader.core.display.CircleBitmapDisplayer;
import com.duowan.android.xianlu.service.AutoJobService;
import com.duowan.android.xianlu.service.SyncJobService;
import com.duowan.android.xianlu.service.worker.BackgroundWorker;
import com.duowan.android.xianlu.util.SharedPreferencesUtil;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.file.FilePathUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.vallania.SmartDns;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;

/**
 * 应用入口：进程启动时完成各工具类的初始化，并提供全局共享的配置、图片显示参数和定位客户端。
 */
public class AppApplication extends Application {

	private static final String tag = AppApplication.class.getSimpleName();
	/** 应用共用的SharedPreferences文件名 */
	static final String SHARED_PREFERENCES_NAME = "appConfig";

	/**
	 * Set in onCreate and read by getSharedPreferences and AppInfo, so calling them before the
	 * application is created throws a NullPointerException.
	 */
	static AppApplication instance;
	/**
	 * Created once in onCreate; getLocationClient returns null before then.
	 */
	private static LocationClient locationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		UserUtil.init();
		SharedPreferencesUtil.init();
		FilePathUtil.getInstance().init(this);
		Log.init();
		OnlineParamHelper.getInstance().init(this);
		GpsLocationHelper.getInstance().init(this);

		// 图片加载：内存缓存 + 磁盘缓存(下载图片的缓存目录，设置页的清除缓存清理它)
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(new File(FilePathUtil.getInstance().getImageOtherCacheDir())))
				.defaultDisplayImageOptions(getDisplayImageOptionsBuilder().build())
				.build();
		ImageLoader.getInstance().init(configuration);

		// 应用级定位客户端
		locationClient = new LocationClient(getApplicationContext());
		// 上传文件时的HTTP-DNS解析需要网络状态
		SmartDns.getInstance().setContext(getApplicationContext());
		// 后台任务：网络变化、线路事件在异步线程中处理；网络变化广播只能动态注册
		BackgroundWorker.getInstance(getApplicationContext());
		registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// 有WiFi时自动同步线路
		startService(new Intent(this, AutoJobService.class));
		startService(new Intent(this, SyncJobService.class));
		Log.i(tag, "onCreate finish");
	}

	/**
	 * Opens the private appConfig file on each call; Android returns the same underlying
	 * preferences object for the same name.
	 */
	public static SharedPreferences getSharedPreferences() {
		return instance.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static LocationClient getLocationClient() {
		return locationClient;
	}

	/** 默认图片显示参数：内存和磁盘缓存，RGB_565 */
	public static DisplayImageOptions.Builder getDisplayImageOptionsBuilder() {
		// RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, so a 1000×1000 image takes about
		// 2 MB instead of 4 MB, at the cost of transparency.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}

	/** 默认参数，显示前用processor处理图片(如按宽度缩放) */
	public static DisplayImageOptions.Builder getDisplayImageOptionsBuilder(BitmapProcessor processor) {
		// Each variant starts from a new base builder, so adding a processor or displayer never
		// changes options that other callers already hold.
		return getDisplayImageOptionsBuilder().postProcessor(processor);
	}

	/** 圆形图片(头像) */
	public static DisplayImageOptions.Builder getDisplayCircleImageOptionsBuilder() {
		return getDisplayImageOptionsBuilder().displayer(new CircleBitmapDisplayer());
	}

	/** 圆角图片，圆角半径radius(像素) */
	public static DisplayImageOptions.Builder getDisplayRoundedImageOptionsBuilder(int radius) {
		return getDisplayImageOptionsBuilder().displayer(new RoundedBitmapDisplayer(radius));
	}
}
