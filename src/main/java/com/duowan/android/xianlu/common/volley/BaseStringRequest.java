/*
 * A text request that shares the app-wide retry policy and device-info headers with the other
 * requests here. It decodes the body itself, taking the charset from the response headers and
 * using UTF-8 when none is named. The constructor without a method argument issues a GET.
 */
package com.duowan.android.xianlu.common.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.duowan.android.xianlu.app.AppInfo;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * StringRequest with the shared retry policy and the device-info headers; a reply without a
 * charset is read as UTF-8.
 */
public class BaseStringRequest extends StringRequest {

	public BaseStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		this(Method.GET, url, listener, errorListener);
	}

	public BaseStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		setRetryPolicy(RequestQueueSingleton.getRetryPolicy());
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return AppInfo.deviceInfoHeaderMap();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// Passing UTF-8 as the fallback replaces Volley's own default of ISO-8859-1, which
			// would garble multibyte text when the server names no charset.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// If the runtime does not support the named charset, the body is decoded with the
			// platform default instead of failing the request.
			parsed = new String(response.data);
		}
		// The response's cache headers still build the cache entry, even though the body is
		// decoded here.
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
}
