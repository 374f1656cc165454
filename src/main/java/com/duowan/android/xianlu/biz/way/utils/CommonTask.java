/*
 * Runs one CommonCallback away from the calling thread, with optional log lines around it. execute
 * hands this Runnable to AsyncTask's shared pool. run then logs startMsg, calls exec(null) and
 * logs endMsg.
 */
package com.duowan.android.xianlu.biz.way.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.duowan.android.xianlu.biz.way.listenner.CommonCallback;
import com.duowan.android.xianlu.util.log.Log;

/**
 * 后台执行一个CommonCallback（runTask.exec(null)），开始和结束时记录日志（ctx未用）。
 * execute可在任意线程调用，任务在AsyncTask的线程池中运行。
 */
public class CommonTask implements Runnable {
    private static final String TAG = CommonTask.class.getSimpleName();

    private final CommonCallback runTask;
    private final String startMsg;
    private final String endMsg;

    public CommonTask(Context ctx, CommonCallback runTask, String startMsg, String endMsg) {
        this.runTask = runTask;
        this.startMsg = startMsg;
        this.endMsg = endMsg;
    }

    public void execute() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(this);
    }

    @Override
    public void run() {
        if (startMsg != null)
            Log.i(TAG, startMsg);
        // If exec throws, the end message is never logged and the exception ends this pool task.
        runTask.exec(null);
        if (endMsg != null)
            Log.i(TAG, endMsg);
    }
}
