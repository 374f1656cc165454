package com.duowan.android.xianlu.broadcast.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.duowan.android.xianlu.broadcast.UserWayRelSyncReceiver;

public class BroadcastSendUtil {
	private static final String tag = BroadcastSendUtil.class.getName();

	/**
	 * 发送同步线路信息的广播
	 * 
	 * @param context
	 */
	public static void sendBroadcastToSyncUserWayRel(Context context) {
		Log.i(tag, "sendBroadcastToSyncUserWayRel");
		// The action and this app's package are set, so the app's receiver registered for
		// UserWayRelSyncReceiver.ACTION gets it and starts a sync.
		Intent intent = new Intent();
		intent.setAction(UserWayRelSyncReceiver.ACTION);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
