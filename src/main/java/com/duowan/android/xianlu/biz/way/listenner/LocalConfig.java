/*
 * Holds app-wide switches for location filtering, Kalman filtering and test mode. The test flag is
 * read lazily from shared preferences and cached in a static field. The three location filters
 * switch off whenever test mode is on.
 */
package com.duowan.android.xianlu.biz.way.listenner;

import android.content.Context;

import com.duowan.android.xianlu.biz.way.utils.SharedPreferencesUtils;

/**
 * 本地配置（功能开关）
 */
public class LocalConfig {

    /**
     * 足够精确话
     */
    public static int useRadiusSet = 50;// 50M以内的点才使用
    private static final boolean useLocSuccess = true;// 是否限定有效点，true限定，false不限定
    private static final boolean useLocBySatellite = true;// 是否限定有效点，true限定，false不限定
    private static final boolean useRadius = true;// 是否限定有效点，true限定，false不限定

    /**
     * 测试相关开关
     */
    private static Boolean test = null;
    private static String perferenceName = "WAY_RECORD";
    private static String key = "IS_TEST";

    /**
     * Reads the stored flag only on the first call with a non-null context. Until then, or if the
     * read leaves it null, it reports false.
     */
    public static boolean isTest(Context context) {
        if (test == null && context != null) {
            test = SharedPreferencesUtils.readBoolean(context, perferenceName, key);
        }
        return test == null ? false : test;
    }

    /**
     * Updates the cache before persisting, so later isTest calls see the new value without
     * rereading preferences.
     */
    public static void setTest(Context context, boolean test) {
        LocalConfig.test = test;
        SharedPreferencesUtils.writeBoolean(context, perferenceName, key, test);
    }

    public static boolean isUseLocSuccess(Context context) {
        // Passes null, so this only inverts the cached flag and never triggers the preference
        // read. Before any isTest call with a context, it returns true.
        return useLocSuccess ? !isTest(null) : false;
    }

    public static boolean isUseLocBySatellite(Context context) {
        return useLocBySatellite ? !isTest(null) : false;
    }

    public static boolean isUseRadius(Context context) {
        return useRadius ? !isTest(null) : false;
    }

    /**
     * 试验性功能开关
     */
    public static final boolean useKalmanFilterInDirect = true;// 引导中是否使用卡尔曼滤波器
    public static final boolean useKalmanFilterInRecord = true;// 记录轨迹是否使用卡尔曼滤波器
    public static final boolean canUseKalmanFilter = true;// 是否允许使用卡尔曼滤波器

    public static final int sec = 500;

    /**
     * GPS定位（秒）
     */
    public static final int[] gpsSec = new int[3];
    static {
        gpsSec[0] = 5;
        gpsSec[1] = 10;
        gpsSec[2] = 15;
    }

    /**
     * 本地假的百度弹出框
     */
    public static final boolean testAlertBoxShow = false;

}
