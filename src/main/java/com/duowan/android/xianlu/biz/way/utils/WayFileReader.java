/*
 * Looks up a locally stored way by uuid on a background thread and hands the result back through a
 * Handler. The static read wraps the caller's callbacks in a handler that holds them weakly, then
 * queues the lookup on the shared executor. The worker posts message 1 with the WayManager on
 * success, or message 0 when the way is not local or the query returns null. The handler then runs
 * the success or error callback on its own thread. The Activity argument is not used.
 */
package com.duowan.android.xianlu.biz.way.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.way.listenner.CommonCallback;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.util.log.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 读取本地文件
public class WayFileReader {

	/**
	 * Single thread shared by every reader, so lookups run one at a time in the order they are
	 * submitted.
	 */
	private static ExecutorService syncShowThreadExecutor = Executors.newSingleThreadExecutor();

	public static void read(Activity activity, String uuid, CallbackObj cb) {
		WayFileReader reader = new WayFileReader();
		// The handler is built here, on the calling thread, so it binds to that thread's Looper; a
		// caller on a thread without a Looper gets an exception from the Handler constructor.
		ReadLocalFileHandler readLocalFileHandler = new ReadLocalFileHandler(cb);
		reader._read(readLocalFileHandler, uuid);
	}

	private void _read(final ReadLocalFileHandler readLocalFileHandler, final String uuid) {
		syncShowThreadExecutor.submit(new Runnable() {
			@Override
			public void run() {
				WayFileReader reader = new WayFileReader();
				reader.read(readLocalFileHandler, uuid);
			}
		});
	}

	/**
	 * Runs on the executor thread; both failure paths send what 0 with a null object, so the error
	 * callback cannot tell them apart.
	 */
	private void read(ReadLocalFileHandler handler, String uuid) {
		boolean isWayInLocalByUuid = WayApi.isWayInLocalByUuid(uuid);
		if (!isWayInLocalByUuid) {
			handler.sendMessage(handler.obtainMessage(0, null));
			return;
		} else {
			WayManager wayManager = WayApi.queryLocalWayByUuid(uuid);
			if (wayManager == null) {
				handler.sendMessage(handler.obtainMessage(0, null));
				return;
			}
			handler.sendMessage(handler.obtainMessage(1, wayManager));
		}
	}

	public static class CallbackObj {

		CommonCallback errorCb;
		CommonCallback successCb;

		public CallbackObj(CommonCallback successCb, CommonCallback errorCb) {
			this.successCb = successCb;
			this.errorCb = errorCb;
		}
	}

	static class ReadLocalFileHandler extends Handler {
		/**
		 * Held weakly so a pending message does not keep the callbacks alive; if they have been
		 * collected by the time it arrives, the message is dropped.
		 */
		WeakReference mWeakReference;

		ReadLocalFileHandler(CallbackObj cb) {
			mWeakReference = new WeakReference(cb);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.i(null, "handleMessage" + msg.what + "+ " + msg.obj);
			CallbackObj callbackObj = (CallbackObj) mWeakReference.get();
			if (callbackObj == null || msg == null) {
				Log.i(null, "callbackObj or msg null");
				return;
			}
			// Any what other than 0 is treated as success.
			if (msg.what == 0) {
				if (callbackObj.errorCb != null) {
					callbackObj.errorCb.exec(null);
				}
			} else {
				if (callbackObj.successCb != null) {
					callbackObj.successCb.exec(msg.obj);
				}
			}
		}
	}
}
