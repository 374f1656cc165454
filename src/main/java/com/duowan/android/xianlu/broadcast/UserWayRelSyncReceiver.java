/*
 * Receives the app's route-sync broadcast and runs a full sync of the user's favourite and history
 * routes on a new background thread, so onReceive returns at once. Other actions are only logged.
 */
package com.duowan.android.xianlu.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.duowan.android.xianlu.broadcast.worker.UserWayRelSyncWorker;
import com.duowan.android.xianlu.util.log.Log;

public class UserWayRelSyncReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.duowan.android.xianlu.broadcast.UserWayRelSync";

	private static final String tag = UserWayRelSyncReceiver.class.getName();

	@Override
	public void onReceive(Context context, final Intent intent) {
		Log.w(tag, "onReceive action=" + intent.getAction());

		if (ACTION.equals(intent.getAction())) {
			Log.i(tag, "UserWayRelSyncReceiver 同步线路信息");

			final UserWayRelSyncWorker worker = new UserWayRelSyncWorker(context);

			// doSync only sets off a chain of queued requests, so this thread ends well before the
			// network replies arrive.
			new Thread() {
				@Override
				public void run() {
					worker.doSync();
				};
			}.start();

		}
	}

}
