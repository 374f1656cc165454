/*
 * Posts one status-bar notification that opens MainActivity when tapped. It borrows the
 * application context from the running MainActivity and sets up a notification channel on newer
 * Android versions. Every call uses the same notification id, so each new message replaces the one
 * still shown.
 */
package com.duowan.android.xianlu.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.util.log.Log;

public class NotificationUtil {
    private static final String tag = NotificationUtil.class.getName();
    private static final String CHANNEL_ID = "general";
    private static final int NOTIFY_ID = 200;

    /**
     * 在通知栏显示一条消息, 点击打开主界面. 主界面还没有创建时只记日志.
     */
    public static void showNotify(String title, String ticker, String content) {
        MainActivity activity = MainActivity.getInstance();
        // Without a live MainActivity there is no context to reach the notification service, so
        // the message is only logged.
        if (activity == null) {
            Log.w(tag, "showNotify skipped, no context: " + content);
            return;
        }
        Context ctx = activity.getApplicationContext();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels exist from API 26 on. Creating a channel whose id already exists is allowed, so
        // doing it on every call is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "通知", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(ctx, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(ctx);
        }
        Intent intent = new Intent(ctx, MainActivity.class);
        // SINGLE_TOP reuses a MainActivity already at the top of the stack instead of stacking a
        // second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and UPDATE_CURRENT make every notification share one PendingIntent, and
        // Android 12 and later require the IMMUTABLE flag.
        PendingIntent pi = PendingIntent.getActivity(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(title)
                .setTicker(ticker)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pi)
                .setAutoCancel(true);
        // The fixed id 200 means a second notify overwrites the first instead of adding another
        // entry.
        nm.notify(NOTIFY_ID, builder.build());
    }
}
