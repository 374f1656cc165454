/*
 * Prepares process-wide state before AppApplication.onCreate runs, because the real start-up reads
 * the server host, the storage state and several singletons. It starts StandInServer, stores its
 * host under the key ServicePath reads and routes plain HTTP through it as a proxy. Then it clears
 * static singletons left by an earlier application in the same process and sends the sticky
 * connectivity broadcast. Everything happens before super.onCreate, and that order must be kept.
 */
package com.duowan.android.xianlu.app;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.android.volley.RequestQueue;
import com.duowan.android.xianlu.biz.way.WayShowAty;
import com.duowan.android.xianlu.common.volley.RequestQueueSingleton;
import com.duowan.android.xianlu.stub.StandInServer;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.file.FilePathUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Executors;

/**
 * The host around the real application for tests and the start: the device has storage, and the
 * server setting points at the stand-in server (emptied for each test) on this machine, and the
 * network state is delivered at once to a receiver registered for it.
 */
public class TestAppApplication extends AppApplication {

	@Override
	public void onCreate() {
		// Set first, so any code that checks the storage state during start-up finds it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			// The port this returns is used below, both in the host setting and as the proxy port.
			int port = StandInServer.start(0);
			// commit writes synchronously, so the host is already stored when anything after this
			// reads it.
			getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE).edit()
					.putString(ServicePath.SERVER_HOST_KEY, "127.0.0.1:" + port).commit();
			// the file store's download and CDN host names are reached through the stand-in server
			System.setProperty("http.proxyHost", "127.0.0.1");
			// The JVM's http.proxyHost and http.proxyPort apply only to plain http connections,
			// not to https.
			System.setProperty("http.proxyPort", String.valueOf(port));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// A new application for each test in the same process: the shared request queue of the
		// test before is not reused. Its answers went to a main loop that was reset, and Volley
		// holds back a repeat of a GET that is still pending, so the same request would never be
		// answered here. The file paths keep the first context they get, which belongs to the
		// test before. The way pages of the test before were never paused, so their sync status
		// loops still hold the one thread that the way page's loops share.
		try {
			Field queue = RequestQueueSingleton.class.getDeclaredField("requestQueue");
			queue.setAccessible(true);
			if (queue.get(null) != null) {
				((RequestQueue) queue.get(null)).stop();
				// The old queue is stopped so its dispatcher threads end, and the field is then
				// cleared so no later call finds that queue.
				queue.set(null, null);
			}
			Field paths = FilePathUtil.class.getDeclaredField("instance");
			paths.setAccessible(true);
			// Cleared so that the next FilePathUtil instance is built with this application's
			// context.
			paths.set(null, null);
			Field loops = WayShowAty.class.getDeclaredField("syncShowThreadExecutor");
			loops.setAccessible(true);
			// A new single-thread executor replaces the one the old loops still occupy, which
			// gives this test's way page a free thread.
			loops.set(null, Executors.newSingleThreadExecutor());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// the image loader too: configured anew, with this test's cache directory
		if (ImageLoader.getInstance().isInited()) {
			// destroy drops the old configuration, so the app's start-up can initialise the loader
			// again.
			ImageLoader.getInstance().destroy();
		}
		// as on a device, registering for CONNECTIVITY_ACTION delivers the current network state
		sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		super.onCreate();
	}
}
