/*
 * Answers network questions from the active NetworkInfo. getActiveNetworkInfo returns null when
 * there is no ConnectivityManager or no active network, and every caller treats null as not
 * connected.
 */
package com.duowan.android.xianlu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class BaseTools {

    /** 没有网络 */
    private static final int NONE = -1;
    /** WIFI 网络 */
    private static final int WIFI = 1;
    /** wap 网络 */
    private static final int CMWAP = 2;
    /** net 网络 */
    private static final int CMNET = 3;

    public static int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * @return -1 没有网络, 1 WIFI, 2 wap, 3 net
     */
    public static int getAPNType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return WIFI;
        }
        String extraInfo = info.getExtraInfo();
        // Mobile networks whose extra info contains wap in any case count as wap: CMWAP gives 2
        // and 3gnet gives 3. Other connected types, such as Ethernet, also give 3.
        if (info.getType() == ConnectivityManager.TYPE_MOBILE && extraInfo != null
                && extraInfo.toLowerCase().contains("wap")) {
            return CMWAP;
        }
        return CMNET;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
