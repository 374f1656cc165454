/*
 * Shows and keeps up an ongoing notification while a route is being recorded. The notification
 * uses a custom RemoteViews layout with distance and timer text plus play/pause, show and stop
 * buttons. showButtonNotify gets the NotificationManager and registers the receiver on first use,
 * then posts under the fixed id 101; clearNotify cancels it, and onDestroy also unregisters the
 * receiver. The show and stop buttons open MainActivity and WayRecordFinishAty. Play/pause sends
 * an ACTION_BUTTON broadcast, which ButtonBroadcastReceiver answers by toggling the recording flag
 * in WayConstants and reposting the notification.
 */
package com.duowan.android.xianlu.biz.way;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.way.model.WayConstants;
import com.duowan.android.xianlu.util.BaseTools;
import com.duowan.android.xianlu.util.log.Log;

public class WayNotify {
	private static final String TAG = WayNotify.class.getSimpleName();
	Context ctx;
	public NotificationManager mNotificationManager;
	RemoteViews mRemoteViews;
	/**
	 * A fixed id means each showButtonNotify replaces the previous notification instead of adding
	 * another, and lets clearNotify cancel it.
	 */
	int notifyId = 101;
	/**
	 * Set only by initButtonReceiver; while it is null, onDestroy has nothing to unregister.
	 */
	public ButtonBroadcastReceiver bReceiver;

	public WayNotify(Context ctx) {
		this.ctx = ctx;
	}

	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		clearNotify();
		if (bReceiver != null)
			try {
				ctx.unregisterReceiver(bReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public void onStop() {
		Log.i(TAG, "Notify onStop()");
	}

	public void onResume() {// 清除通知
		// Does nothing until the manager exists, that is, before initNotificationService has run.
		if (mNotificationManager != null) {
			Log.i(TAG, "Notify clearNotify()");
			clearNotify();
		}
	}

	public static final String ACTION_BUTTON = "com.notifications.intent.action.ButtonClick";
	public static final String INTENT_BUTTONID_TAG = "ButtonId";
	/** 上一首 按钮点击 ID */
	public static final int BUTTON_PREV_ID = 1;
	/** 播放/暂停 按钮点击 ID */
	public static final int BUTTON_PALY_ID = 2;
	/** 停止 按钮点击 ID */
	public static final int BUTTON_STOP_ID = 3;

	public void initNotificationService() {
		Log.d(TAG, "initNotificationService()");
		mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// showButtonNotify reaches this only while the manager is still null, so registration
		// happens together with creating the manager.
		initButtonReceiver();
	}

	public void clearNotify() {
		Log.d(TAG, "clearNotify()");
		if (mNotificationManager == null) {
			return;
		}
		mNotificationManager.cancel(notifyId);
	}

	public void clearAllNotify() {
		if (mNotificationManager == null) {
			return;
		}
		mNotificationManager.cancelAll();
	}

	public PendingIntent getDefalutIntent(int flags) {
		PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 1, new Intent(), flags);
		return pendingIntent;
	}

	/* 显示 BUTTON 按钮 */
	public void showButtonNotify(String distance, String timer) {
		// On the first call this creates the manager and registers the receiver.
		if (mNotificationManager == null) {
			initNotificationService();
		}
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx);
		mRemoteViews = new RemoteViews(ctx.getPackageName(), R.layout.way_record_notify);
		mRemoteViews.setTextViewText(R.id.tv_title, "线路记录中");// title
		if (distance != null) {
			mRemoteViews.setTextViewText(R.id.tv_distance, distance);
		}
		if (timer != null) {
			mRemoteViews.setTextViewText(R.id.tv_timer, timer);
		}
		if (BaseTools.getSystemVersion() > 9) {
		}

		// The play button shows the pause drawable while recording and the continue drawable
		// otherwise.
		if (WayConstants.isRecording(ctx)) {
			mRemoteViews.setImageViewResource(R.id.btn_custom_play, R.drawable.notify_pause);
		} else {
			mRemoteViews.setImageViewResource(R.id.btn_custom_play, R.drawable.notify_continue);
		}

		// 指定开启一个新的Activity
		Intent showIntent = new Intent(ctx, MainActivity.class);
		showIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// 创建一个PendingIntent,PendingIntent是对Intent的包装
		PendingIntent intent_show = PendingIntent.getActivity(ctx, 0, showIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mRemoteViews.setOnClickPendingIntent(R.id.btn_custom_show, intent_show);

		// 指定开启一个新的Activity
		Intent stopIntent = new Intent(ctx, WayRecordFinishAty.class);
		stopIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// 创建一个PendingIntent,PendingIntent是对Intent的包装
		PendingIntent intent_stop = PendingIntent.getActivity(ctx, 1, stopIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mRemoteViews.setOnClickPendingIntent(R.id.btn_custom_stop, intent_stop);

		// 播放/暂停 按钮 点击事件处理
		Intent intentButton = new Intent(ACTION_BUTTON);
		intentButton.putExtra(INTENT_BUTTONID_TAG, BUTTON_PALY_ID);
		// Broadcast PendingIntents are matched by action and request code, not by extras. The
		// distinct request codes BUTTON_PALY_ID and BUTTON_STOP_ID keep the two intents apart, and
		// FLAG_UPDATE_CURRENT rewrites the extras of an existing match.
		PendingIntent intent_paly = PendingIntent.getBroadcast(ctx, BUTTON_PALY_ID, intentButton,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mRemoteViews.setOnClickPendingIntent(R.id.btn_custom_play, intent_paly);

		// Overwrites the button id on the same Intent object; the play PendingIntent above already
		// holds its own parceled copy carrying BUTTON_PALY_ID.
		intentButton.putExtra(INTENT_BUTTONID_TAG, BUTTON_STOP_ID);
		PendingIntent intentButton_stop = PendingIntent.getBroadcast(ctx, BUTTON_STOP_ID,
				intentButton, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mBuilder.setAutoCancel(true)//
				.setContent(mRemoteViews)//
				.setWhen(System.currentTimeMillis())//
				.setTicker("线路录制中") //
				.setOngoing(true)//
				.setSmallIcon(R.drawable.logo_samll);
		Notification notify2 = mBuilder.getNotification();
		// Assigning replaces every flag the builder set with FLAG_ONGOING_EVENT alone. The
		// notification then stays until clearNotify or clearAllNotify cancels it.
		notify2.flags = Notification.FLAG_ONGOING_EVENT;
		mNotificationManager.notify(notifyId, notify2);
	}

	/**
	 * 注册点击事件广播
	 */
	public void initButtonReceiver() {
		bReceiver = new ButtonBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_BUTTON);
		ctx.registerReceiver(bReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
	}

	public class ButtonBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_BUTTON)) {
				// A missing extra yields 0, which falls to the default case.
				int buttonId = intent.getIntExtra(INTENT_BUTTONID_TAG, 0); // button ID
				switch (buttonId) {
					case BUTTON_PREV_ID:
						Log.d(TAG, "上一");
						Toast.makeText(ctx.getApplicationContext(), "上一", Toast.LENGTH_SHORT).show();
						break;
					case BUTTON_PALY_ID:
						// Toggles the shared flag, then reads it back, so the branch below follows
						// the new state.
						WayConstants.setRecording(ctx, !WayConstants.isRecording(ctx));// 是否继续记录
						if (WayConstants.isRecording(ctx)) {
							mRemoteViews.setImageViewResource(R.id.btn_custom_play,
									R.drawable.notify_pause);
						} else {
							WayConstants.setBoolean(ctx,
									WayConstants.DATA_KEY.WAY_IS_USER_FORCE_RECORDEDING.name(),
									true);// 用户是否按了暂停在状态栏（通知栏上）
							mRemoteViews.setImageViewResource(R.id.btn_custom_play,
									R.drawable.notify_continue);
						}
						try {
							// showButtonNotify builds a fresh RemoteViews from the current
							// recording state. Passing null leaves the distance and timer views
							// showing the layout's own text until a later call supplies values.
							showButtonNotify(null, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.d(TAG, "BUTTON_PALY");
						break;
					case BUTTON_STOP_ID:
						Log.d(TAG, "BUTTON_STOP");
						break;
					default:
						Toast.makeText(ctx, "other", Toast.LENGTH_SHORT).show();
						break;
				}
			} else {
				// Reached only for an action other than ACTION_BUTTON, since the filter registers
				// just that one.
				Toast.makeText(ctx, "other", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
