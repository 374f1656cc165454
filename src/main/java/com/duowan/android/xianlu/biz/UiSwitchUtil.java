package com.duowan.android.xianlu.biz;

import android.app.Activity;
import android.content.Intent;

import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.biz.welcome.WelcomeActivity;

/**
 * 页面跳转
 */
public class UiSwitchUtil {

	public static void finish(Activity activity) {
		activity.finish();
	}

	public static void toSpecifyActivity(Activity activity, Class<?> activityClass) {
		activity.startActivity(new Intent(activity, activityClass));
	}

	public static void toMainActivity(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	/**
	 * 回到首页的第index个tab，MainActivity.onResume按字符串读取
	 */
	public static void toMainActivity(Activity activity, int index) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("showFragmentIndex", String.valueOf(index));
		activity.startActivity(intent);
	}

	/**
	 * 再看一次功能介绍
	 */
	public static void toWelcomeActivity(Activity activity) {
		Intent intent = new Intent(activity, WelcomeActivity.class);
		intent.putExtra("showIntroduce", true);
		activity.startActivity(intent);
	}
}
