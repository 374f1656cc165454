/*
 * Static wrapper over the app-wide SharedPreferences for a server-environment integer and
 * arbitrary string values. init() must run before any getter or setter, because every other method
 * dereferences the stored instance.
 */
package com.duowan.android.xianlu.util;

import android.content.SharedPreferences;

import com.duowan.android.xianlu.app.AppApplication;

public class SharedPreferencesUtil {
	public static final String ENV_KEY = "SERVER_ENV";
	
	static SharedPreferences sharedPreferences;
	
	public static void init() {
		sharedPreferences = AppApplication.getSharedPreferences();
	}

	public static int getEnv() {
		// Returns 0 when no environment has been saved yet.
		return sharedPreferences.getInt(ENV_KEY, 0);
	}

	public static void setEnv(int env) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(ENV_KEY, env);
		editor.commit();
	}

	public static void putString(String key, String value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getString(String key) {
		return sharedPreferences.getString(key, null);
	}

}
