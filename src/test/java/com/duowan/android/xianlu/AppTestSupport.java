package com.duowan.android.xianlu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Waiting for the app's background work (server calls on other threads) and running what it posts
 * back to the main thread, as the device's main loop would.
 */
public class AppTestSupport {

	/** Runs the main loop until done gives true, at most about ten seconds; returns the last answer. */
	public static boolean waitUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return done.call();
	}

	/** Lets running background work finish and runs what it posts back (about one second). */
	public static void settle() throws Exception {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
