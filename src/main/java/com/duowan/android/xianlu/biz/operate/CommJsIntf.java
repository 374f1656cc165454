/*
 * Bridge object for page scripts; it exposes closePage, which finishes the Activity passed to the
 * constructor.
 */
package com.duowan.android.xianlu.biz.operate;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * 网页中 js 调用的接口, 以 "commJsIntf" 名字加到 WebView 上 (ViewWebPage)
 */
public class CommJsIntf {

	private Activity activity;

	public CommJsIntf(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 关闭当前页面: commJsIntf.closePage()
	 */
	@JavascriptInterface
	public void closePage() {
		// Bridge methods run on a WebView background thread, so the finish call is posted to the
		// UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		});
	}
}
