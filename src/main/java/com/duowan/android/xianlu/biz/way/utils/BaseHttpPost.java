/*
 * An HttpPost subclass whose constructors add the same device-info headers through
 * BaseHttpGet.setDeviceInfoHeader.
 */
package com.duowan.android.xianlu.biz.way.utils;

import java.net.URI;

import org.apache.http.client.methods.HttpPost;

public class BaseHttpPost extends HttpPost {
	public BaseHttpPost() {
		super();
		BaseHttpGet.setDeviceInfoHeader(this);
	}

	public BaseHttpPost(URI uri) {
		super(uri);
		BaseHttpGet.setDeviceInfoHeader(this);
	}

	public BaseHttpPost(String uri) {
		super(uri);
		BaseHttpGet.setDeviceInfoHeader(this);
	}
}
