/*
 * Keeps location running while the screen is off. The constructor takes a partial wake lock, and
 * start registers TimerReceiver and a repeating wake-up alarm aimed at it. On each alarm, the
 * shared LocationClient is restarted if WayConstants reports recording and the client is stopped.
 * stop undoes the receiver and alarm and releases the lock, so it must follow start on the same
 * instance.
 */
package com.duowan.android.xianlu.biz.way.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.baidu.location.LocationClient;
import com.duowan.android.xianlu.app.AppApplication;
import com.duowan.android.xianlu.biz.way.model.WayConstants;
import com.duowan.android.xianlu.util.log.Log;

public class ScreenLockLocation{
	private static final String tag = ScreenLockLocation.class.getSimpleName();
	private AlarmManager mAlarmManager = null;
	private TimerReceiver mTimerReceiver = null;
	private PendingIntent pi= null;
	private Context mContext = null;
	private PowerManager.WakeLock wakeLock = null;  
	
	public ScreenLockLocation(Context context) {
		// Holding the application context keeps the receiver and lock valid beyond the caller's
		// lifetime.
		mContext = context.getApplicationContext();   
		acquireWakeLock();
	}
	
	public void start(){
		mAlarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		mTimerReceiver = new TimerReceiver();
		// Not exported, so only this app can send the action that triggers the receiver.
		mContext.registerReceiver(mTimerReceiver, new IntentFilter(actionStr), Context.RECEIVER_NOT_EXPORTED);
		Intent it = new Intent(actionStr);
		// The alarm's trigger time 0 is already past on the elapsed-realtime clock, so the first
		// broadcast comes at once, then every 30 seconds, waking the device if needed.
		pi  = PendingIntent.getBroadcast(mContext, 0, it, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// 每30秒唤醒一次，检查是否需要重新启动定位
		mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0, 30000L, pi);  
	}
	
	public void stop(){
		mContext.unregisterReceiver(mTimerReceiver);
		mAlarmManager.cancel(pi);
		releaseWakeLock();
	}
	
	/**
	 * The receiver filter and the alarm intent must both use this action for the broadcasts to
	 * arrive.
	 */
	private String actionStr = "com.baidu.locSDK.test.timer1";
	public class TimerReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(tag, "TimerReceiver->onReceive");
			
			LocationClient locationClient = AppApplication.getLocationClient();
			Log.i(tag, String.format("TimerReceiver->onReceive, locationClient=%s", locationClient));
			if(locationClient!=null){
				boolean isRecording = WayConstants.isRecording(mContext);
				boolean isStarted = locationClient.isStarted();
				Log.i(tag, String.format("TimerReceiver->onReceive, isRecording=%s, isStarted=%s", isRecording, isStarted));
				// 正在记录且定位未启动时，重新启动定位
				if(isRecording && !isStarted){
					locationClient.start();
				}
			}
		}}

	private void acquireWakeLock(){
		if (wakeLock == null){
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			// A partial lock keeps the CPU running with the screen off, from construction until
			// stop.
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, "MainActivity");
			if (wakeLock != null) {
				wakeLock.acquire();
				Log.i(tag, "acquireWakeLock wakeLock="+wakeLock);
			}
		}
	}
	
	private void releaseWakeLock(){
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
			Log.i(tag, "releaseWakeLock wakeLock="+wakeLock);
		}
	}
	
}
