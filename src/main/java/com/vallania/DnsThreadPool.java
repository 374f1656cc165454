/*
 * Wraps the thread pool that runs DNS request tasks and exposes its size and active count for log
 * messages.
 */
package com.vallania;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DnsThreadPool {

	private ExecutorService executor;

	DnsThreadPool() {
		// Keeps 5 core threads and allows up to 140; extra idle threads exit after 60 s. A
		// SynchronousQueue holds no tasks, so execute either gives the task to a free thread or
		// starts a new one, and it throws RejectedExecutionException once 140 are busy, which
		// callers catch.
		executor = new ThreadPoolExecutor(5, 140, 60L, TimeUnit.SECONDS,
				new SynchronousQueue<Runnable>(), new DnsThreadFactory());

		((ThreadPoolExecutor) executor).prestartAllCoreThreads();

	}

	public int getPoolSize2() {
		return ((ThreadPoolExecutor) executor).getPoolSize();
	}

	public int getActiveCount2() {
		return ((ThreadPoolExecutor) executor).getActiveCount();
	}

	public int submit(Runnable task) {
		Log.i(DnsReporter.TAG,
				"add task, thread size: "
						+ ((ThreadPoolExecutor) executor).getPoolSize()
						+ " active size:"
						+ ((ThreadPoolExecutor) executor).getActiveCount());

		// Always returns 0; a rejection shows up only as the exception thrown by execute.
		executor.execute(task);

		return 0;
	}

	static class DnsThreadFactory implements ThreadFactory {
		private final AtomicInteger threadNumber = new AtomicInteger(1);
		private final ThreadGroup group;
		private final String namePrefix;

		DnsThreadFactory() {
			group = Thread.currentThread().getThreadGroup();
			namePrefix = "dnspool-thread-";
		}

		@Override
		public Thread newThread(Runnable r) {
			// Threads are named dnspool-thread-1, -2 and so on, and are made non-daemon with
			// normal priority whatever the creating thread's settings; stack size 0 means the
			// platform default.
			Thread t = new Thread(group, r, namePrefix
					+ threadNumber.getAndIncrement(), 0);
			if (t.isDaemon())
				t.setDaemon(false);
			if (t.getPriority() != Thread.NORM_PRIORITY)
				t.setPriority(Thread.NORM_PRIORITY);
			return t;
		}
	}
}
