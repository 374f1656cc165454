/*
 * A form-encoded POST whose parameters come from a map and whose reply body fastjson parses into a
 * JSONObject. Volley calls getParams to build the body, then parseNetworkResponse on a worker
 * thread, then deliverResponse to hand the object to the listener. A parse failure becomes a
 * ParseError sent to the error listener instead.
 */
package com.duowan.android.xianlu.common.volley;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 表单POST请求(application/x-www-form-urlencoded)，参数来自map，返回内容解析为JSONObject。
 */
public class NormalPostRequest extends Request<JSONObject> {

	private Map<String, String> mMap;
	private Response.Listener<JSONObject> mListener;

	public NormalPostRequest(String url, Map<String, String> map, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		// 表单POST的回复不缓存；同一地址的请求也就不会排队等前一个结束
		setShouldCache(false);
		mListener = listener;
		mMap = map;
	}

	@Override
	protected Map<String, String> getParams() {
		// 值为null的参数(如未登录时的token)不发送
		Map<String, String> params = new HashMap<String, String>(mMap);
		// The copy means removing null values leaves the caller's map untouched. For example,
		// {uid=1, token=null} sends only uid=1.
		params.values().removeAll(Collections.singleton(null));
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(JSON.parseObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Any exception above, whether malformed JSON or an unsupported charset, becomes a
			// ParseError rather than crashing the worker.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// mListener is called without a null check, so a listener must be supplied to the
		// constructor.
		mListener.onResponse(response);
	}
}
