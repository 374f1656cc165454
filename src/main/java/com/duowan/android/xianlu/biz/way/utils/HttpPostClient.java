/*
 * Sends blocking form POST or plain GET requests with Apache DefaultHttpClient and returns the
 * response body as a string. Each public call builds a new client, sets a connect timeout,
 * attaches the cookie store from RequestQueueSingleton, then runs invoke, which calls sendRequest
 * and then paseResponse. It shuts the connection manager down afterwards. Failures are printed and
 * come back as null rather than being thrown.
 */
package com.duowan.android.xianlu.biz.way.utils;

import com.duowan.android.xianlu.common.volley.RequestQueueSingleton;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpPostClient {

	/**
	 * 60 * 1000 = 60,000 ms; it is set only as the connection timeout, so it bounds connecting,
	 * not waiting for response data.
	 */
	private static final int TIME_OUT = 60 * 1000;

	public static String post(String url, Map<String, String> param) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpost = postForm(url, param);

		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);

		// Handing the client this store means cookies already held there are sent, and cookies set
		// by the response are added to it.
		httpClient.setCookieStore(RequestQueueSingleton.getCookieStore());
		String ret = invoke(httpClient, httpost);
		// Runs only after invoke has read the whole body into a String, so closing the connections
		// here loses nothing.
		httpClient.getConnectionManager().shutdown();

		return ret;
	}

	public static String get(String url) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		BaseHttpGet get = new BaseHttpGet(url);

		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);

		httpClient.setCookieStore(RequestQueueSingleton.getCookieStore());
		String ret = invoke(httpClient, get);
		httpClient.getConnectionManager().shutdown();

		return ret;
	}

	protected static String invoke(DefaultHttpClient httpClient,
			HttpUriRequest httpPost) {

		HttpResponse response = sendRequest(httpClient, httpPost);
		// A null response means execute threw and the error was already printed; null is passed on
		// to the caller.
		if (response == null) {
			return null;
		}
		String ret = paseResponse(response);

		return ret;
	}

	protected static String paseResponse(HttpResponse response) {
		HttpEntity entity = response.getEntity();

		@SuppressWarnings("unused")
		String charset = EntityUtils.getContentCharSet(entity);

		String ret = null;
		try {
			// Without a default charset, EntityUtils decodes with the charset declared in
			// Content-Type, or ISO-8859-1 when none is given.
			ret = EntityUtils.toString(entity);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}

	protected static HttpResponse sendRequest(DefaultHttpClient httpClient,
			HttpUriRequest httpPost) {
		HttpResponse response = null;

		try {
			// On ClientProtocolException or IOException the trace is printed and response stays
			// null.
			response = httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return response;
	}

	protected static HttpPost postForm(String url, Map<String, String> params) {

		HttpPost httpost = new BaseHttpPost(url);

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		// Each map entry becomes one form field, in the map's iteration order; a null map throws
		// NullPointerException here.
		Set<String> keySet = params.keySet();
		for (String key : keySet) {
			nvps.add(new BasicNameValuePair(key, params.get(key)));
		}

		try {
			httpost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return httpost;

	}
	
}
