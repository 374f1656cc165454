/*
 * Sends plain HTTP requests and gives back the reply text, or null on any error or non-200 status.
 * httpGet builds the URL from ServicePath's server host and a server path, such as an entry of the
 * per-ISP lists, then hands off to httpRequest. httpRequest chooses GET or POST by whether a body
 * is given, and sendStats posts and drops the reply. All state is static: the path lists and a
 * random id made once per class load.
 */
package com.vallania;

import android.util.Log;

import com.duowan.android.xianlu.util.ServicePath;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * HTTP for SmartDns. An HTTP-DNS server is named by its path on the server of the one setting
 * (ServicePath.getServerHost()); the per-ISP server lists all name that server.
 */
public class DnsReporter {
	public static final String TAG = "smartdns";

	/**
	 * A random id made once when the class loads; the AtomicReference lets any thread read or
	 * replace it without a lock.
	 */
	public static final AtomicReference<String> uuid = new AtomicReference<String>(UUID.randomUUID().toString());

	static final String HTTPDNS = "/httpdns";
	/**
	 * Each entry is a path that httpGet takes as its server argument; these arrays are public and
	 * not final, so their entries can be changed at run time.
	 */
	public static String[] yidongDomains = { HTTPDNS, HTTPDNS };
	public static String[] dianxinDomains = { HTTPDNS, HTTPDNS };
	public static String[] liantongDomains = { HTTPDNS, HTTPDNS };
	public static String[] jiaoyuwangDomains = { HTTPDNS };

	/**
	 * Used as both the connect and the read timeout, so a slow server can hold a call about five
	 * seconds to connect and five more for each stalled read.
	 */
	private static final int TIMEOUT_MS = 5000;

	/**
	 * GET http://<server host><server><params>; the body, or null on any failure or non-200.
	 */
	public static String httpGet(String server, String params, Map<String, String> headers) {
		return httpRequest("http://" + ServicePath.getServerHost() + server + params, "", headers);
	}

	/**
	 * GET url, or POST body to it when body is not empty. Returns the reply body, or null on any
	 * failure or non-200.
	 */
	public static String httpRequest(String url, String body, Map<String, String> headers) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			// Headers must be set before anything opens the connection, because HttpURLConnection
			// rejects request properties once it is connected.
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// A null or empty body keeps the default GET. setDoOutput and setRequestMethod must
			// come before getOutputStream, which opens the connection.
			if (body != null && body.length() > 0) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// getResponseCode sends the request if it has not been sent yet. Any status other than
			// 200, including 204 and other 2xx codes, gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			// The reply is always decoded as UTF-8, whatever charset the server names.
			return buf.toString("UTF-8");
		} catch (Exception e) {
			// Every failure, including timeouts, bad URLs and IO errors, is logged at info level
			// under TAG and becomes null, so callers see a single failure value.
			Log.i(TAG, "http request failed, url=" + url + " " + e.toString());
			return null;
		} finally {
			// Runs on every path, so the connection is released after a return as well as after an
			// exception.
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * POSTs params (e.g. "stats=<json>") to url; the reply is ignored.
	 */
	public static void sendStats(String url, String params) {
		// A non-empty params makes this a POST, while null or empty sends a GET. The result and
		// any failure are dropped.
		httpRequest(url, params, null);
	}
}
