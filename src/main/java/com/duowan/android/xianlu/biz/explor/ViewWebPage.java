/*
 * Shows the web page named by the launching intent's "urlStr" extra in a WebView. A loading
 * overlay stays up until a page finishes, and an error overlay appears when loading fails or there
 * is no network. onCreate reads the URL, then initCompoment sets up the WebView, its clients and
 * the buttons, and loads the page. Before each load, setJsIntf adds or removes the JavaScript
 * bridge according to the target URL's host.
 */
package com.duowan.android.xianlu.biz.explor;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.detail.BaseActivity;
import com.duowan.android.xianlu.biz.operate.CommJsIntf;
import com.duowan.android.xianlu.common.page.ErrorNetworkPage;
import com.duowan.android.xianlu.common.page.LoadingPage;
import com.duowan.android.xianlu.common.page.PageUtil;
import com.duowan.android.xianlu.common.view.listener.NoDoubleClickListener;
import com.duowan.android.xianlu.util.BaseTools;
import com.duowan.android.xianlu.util.ServicePath;

public class ViewWebPage extends BaseActivity {

	private static final String TAG = ViewWebPage.class.getName();
	/**
	 * Static and set in onCreate, so it refers to the most recently created instance; the back
	 * button and error page use it.
	 */
	protected static Activity mContext = null;

	private WebView webPageExplor;
	private ImageView mGoBack;

	private FrameLayout backFrame;
	private LoadingPage loadingPage;
	private ErrorNetworkPage errorNetworkPage;
	private Button errorNetworkReloadBtn;

	private String urlStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_webpage);
		super.initBase();
		// Must be set before initCompoment, which passes it to ErrorNetworkPage and the network
		// check.
		mContext = this;

		// May be null if the extra is absent; setJsIntf treats null as a foreign URL and removes
		// the bridge.
		urlStr = getIntent().getStringExtra("urlStr");

		initCompoment();
	}

	private void initCompoment() {
		webPageExplor = (WebView) findViewById(R.id.WebPageExplor);
		backFrame = (FrameLayout) findViewById(R.id.backFrame);
		errorNetworkReloadBtn = (Button) findViewById(R.id.f_error_network_btn);

		loadingPage = new LoadingPage(this, null);
		loadingPage.show();
		errorNetworkPage = new ErrorNetworkPage(mContext, PageUtil.getErrorNetworkPageParamMap("当前网络不可用！"));
		errorNetworkPage.hide();
		mGoBack = (ImageView) findViewById(R.id.goBack);

		WebSettings webSettings = webPageExplor.getSettings();
		// Every page is fetched from the network rather than the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		// Applied before the first loadUrl so the initial page is covered by the host rule.
		setJsIntf(urlStr);
		webPageExplor.setWebChromeClient(new WebChromeClient() {
		});
		webPageExplor.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				setJsIntf(url);
				// Returning false lets the WebView load the URL itself, after the bridge has been
				// adjusted for it.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingPage.hide();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The error overlay stays visible until the reload button hides it.
				errorNetworkPage.show();
			}
		});
		mGoBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void noDoubleClick(View arg0) {
				mContext.finish();
			}
		});
		errorNetworkReloadBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void noDoubleClick(View v) {
				errorNetworkPage.hide();
				// The bridge rule is reapplied for the original URL, because in-page navigation
				// may have removed it.
				setJsIntf(urlStr);
				webPageExplor.loadUrl(urlStr);
			}
		});

		if (BaseTools.isNetworkAvailable(mContext)) {
			webPageExplor.loadUrl(urlStr);
		} else {
			errorNetworkPage.show();
		}
	}

	/**
	 * Only the app's own server's pages get the "commJsIntf" interface; a page from another site
	 * loads without it. The change takes effect with the page that loads next.
	 */
	private void setJsIntf(String url) {
		if (url != null && ServicePath.getServerHost().equals(Uri.parse(url).getAuthority())) {
			webPageExplor.addJavascriptInterface(new CommJsIntf(this), "commJsIntf");
		} else {
			webPageExplor.removeJavascriptInterface("commJsIntf");
		}
	}
}
