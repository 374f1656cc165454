/*
 * A form POST that returns JSON, built on NormalPostRequest. It adds the app-wide retry policy
 * from RequestQueueSingleton and sends device-info headers on every request.
 */
package com.duowan.android.xianlu.common.volley;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.duowan.android.xianlu.app.AppInfo;

import java.util.Map;

/**
 * NormalPostRequest with the shared retry policy and the device-info headers.
 */
public class BaseNormalPostRequest extends NormalPostRequest {

	public BaseNormalPostRequest(String url, Map<String, String> map, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(url, map, listener, errorListener);
		setRetryPolicy(RequestQueueSingleton.getRetryPolicy());
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The headers are exactly the map AppInfo returns; anything from the parent's getHeaders
		// is not merged in.
		return AppInfo.deviceInfoHeaderMap();
	}
}
