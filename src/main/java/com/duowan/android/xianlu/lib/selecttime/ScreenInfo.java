/*
 * Reads the display size once at construction. The status bar height comes from the system dimen
 * resource on each call and is 0 when that resource is not found.
 */
package com.duowan.android.xianlu.lib.selecttime;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕的宽、高和状态栏高度（像素）。
 */
public class ScreenInfo {
	private Activity activity;
	private int width;
	private int height;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
		DisplayMetrics metrics = new DisplayMetrics();
		// The fields are set only here, so they do not follow a later rotation.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getStatusBarHeight() {
		Resources res = activity.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
