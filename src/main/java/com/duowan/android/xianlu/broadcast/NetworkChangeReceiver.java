/*
 * Handles connectivity-change broadcasts. It reads the current network-type code from BaseTools,
 * logs it and passes it to the app's event notifier. Broadcasts with any other action are ignored.
 */
package com.duowan.android.xianlu.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.duowan.android.xianlu.biz.bus.util.EventNotifyUtil;
import com.duowan.android.xianlu.util.BaseTools;

public class NetworkChangeReceiver extends BroadcastReceiver {
	private static final String tag = NetworkChangeReceiver.class.getName();

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			int networkType = BaseTools.getAPNType(context);
			Log.i(tag, String.format("action=%s, networkType=%s(网络状态" + "NONE(-1：没有网络)  " + "WIFI(1：WIFI网络) " + "CMWAP(2：wap网络) " + "CMNET(3：net网络))", action, networkType));

			// Subscribers get the raw code, for example 1 on WiFi or -1 with no network, as in the
			// legend logged above.
			EventNotifyUtil.notifyNetworkChangeEvent(networkType);
		}
	}
}
