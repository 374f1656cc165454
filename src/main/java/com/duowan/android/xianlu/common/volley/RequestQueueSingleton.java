/*
 * Lazily builds the app's single Volley queue on an Apache HttpClient stack that uses a static
 * shared cookie store, and hands out the common retry policy and that store. getRequestQueue is
 * synchronized so that concurrent first calls create only one queue. It passes the application
 * context so that the queue keeps no activity alive.
 */
package com.duowan.android.xianlu.common.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.Volley;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * 全应用共用一个请求队列。Volley和HttpSyncClient/HttpPostClient共用同一个CookieStore，
 * 所以会话cookie在两者之间通用。
 */
public class RequestQueueSingleton {

	/** 请求超时(毫秒) */
	private static final int TIME_OUT = 15 * 1000;

	/**
	 * The store is created at class load, so code that calls getCookieStore before any queue
	 * exists still gets the same store the queue will use.
	 */
	private static final CookieStore cookieStore = new BasicCookieStore();
	private static RequestQueue requestQueue;

	public static synchronized RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null) {
			// Volley的多个线程共用这个client，需要线程安全的连接池
			DefaultHttpClient httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
			httpClient.setCookieStore(cookieStore);
			requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HttpClientStack(httpClient));
		}
		return requestQueue;
	}

	/** 共用的重试设置：超时后不重发，以免重复提交 */
	public static RetryPolicy getRetryPolicy() {
		// Zero retries with a 15 s timeout means each request is sent once. Each call returns a
		// new policy because DefaultRetryPolicy tracks per-request timeout and retry state.
		return new DefaultRetryPolicy(TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
	}

	public static CookieStore getCookieStore() {
		return cookieStore;
	}
}
