/*
 * Receives upload status broadcasts and passes them to subclasses. onReceive accepts only intents
 * whose action equals UploadService.getActionBroadcast(), reads the integer status and upload id,
 * and calls one of three abstract callbacks. register and unregister attach it to an Activity with
 * a filter for that same action, so they must be called in pairs on the same Activity.
 */
package com.duowan.android.xianlu.service.uploadservice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * This abstract BroadcastReceiver will let you receive the upload status.
 *
 * 抽象上传服务
 */
public abstract class AbstractUploadServiceReceiver extends BroadcastReceiver {

    public abstract void onProgress(String uploadId, int progress);

    public abstract void onError(String uploadId, Exception exception);

    public abstract void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage);

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action is ignored.
        if (intent == null || !UploadService.getActionBroadcast().equals(intent.getAction()))
            return;

        // A missing status defaults to 0, which matches no case, so such broadcasts are dropped;
        // progress and response code also default to 0.
        final int status = intent.getIntExtra("status", 0);
        final String uploadId = intent.getStringExtra("id");

        switch (status) {
            // in progress
            case 1:
                this.onProgress(uploadId, intent.getIntExtra("progress", 0));
                break;

            // completed
            case 2:
                this.onCompleted(uploadId, intent.getIntExtra("serverResponseCode", 0),
                        intent.getStringExtra("serverResponseMessage"));
                break;

            // error
            case 3:
                // The cast expects errorException to hold an Exception; a missing extra passes
                // null to onError.
                this.onError(uploadId, (Exception) intent.getSerializableExtra("errorException"));
                break;
        }
    }

    /**
     * Register this receiver. You might want to
     * call this method from your Activity's onResume().
     *
     * @param context the activity to register with
     */
    public void register(Activity context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UploadService.getActionBroadcast());
        context.registerReceiver(this, intentFilter);
    }

    /**
     * Unregister this receiver. You might want to call this method from your
     * Activity's onPause().
     *
     * @param context the activity to unregister from
     */
    public void unregister(Activity context) {
        // Android throws IllegalArgumentException for a receiver not registered with this context,
        // so each call must follow a matching register.
        context.unregisterReceiver(this);
    }

}
