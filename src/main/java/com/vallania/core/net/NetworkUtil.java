/*
 * Reads the device's connectivity and SIM operator through Android system services and maps them
 * to small int codes and the ISP name strings SmartDns uses. Both methods keep no state and give
 * their "none" answer when the context is null.
 */
package com.vallania.core.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {

	/**
	 * 0 = no network (also without a context), 1 = wifi, 2 = other fixed network, 3 = mobile.
	 */
	public static int getNetworkType(Context context) {
		if (context == null)
			return 0;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that exists but is not connected counts as no network.
		if (info == null || !info.isConnected())
			return 0;
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return 1;
		if (info.getType() == ConnectivityManager.TYPE_MOBILE)
			return 3;
		// Any connected type that is neither wifi nor mobile, e.g. ethernet, gives 2.
		return 2;
	}

	/**
	 * The SIM card's operator as an ISP name of SmartDns, "ISP_UNKNWON" when not known.
	 */
	public static String getIsp(Context context) {
		TelephonyManager tm = context == null ? null : (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String op = tm == null ? null : tm.getSimOperator();
		// A missing service, as with a null context, reaches here as null and gives the unknown
		// name. An empty or unlisted operator string matches no code and ends the same way at the
		// bottom.
		if (op == null)
			return "ISP_UNKNWON";
		if (op.equals("46000") || op.equals("46002") || op.equals("46007"))
			return "ISP_YiDong";
		if (op.equals("46001") || op.equals("46006"))
			return "ISP_LianTong";
		if (op.equals("46003") || op.equals("46005") || op.equals("46011"))
			return "ISP_DianXin";
		return "ISP_UNKNWON";
	}
}
