/*
 * Shows the user agreement page in a WebView inside the BaseActivity title-bar frame. onCreate
 * sets the layout and title. It then configures the WebView through initCompoment before initPage
 * loads the agreement URL. initCompoment keeps every clicked link inside the same view and
 * replaces the page with a bundled error page when loading fails.
 */
package com.duowan.android.xianlu.biz.login;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.detail.BaseActivity;
import com.duowan.android.xianlu.util.ServicePath;

/**
 * 用户使用协议页面
 */
public class UserAgreementActivity extends BaseActivity {

    private WebView mWayExplor;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.useragreement_activity);
        super.initBase();
        super.setLeftImageViewVisible(1);
        super.setTitle("示例应用用户使用协议");
        
        // initCompoment must run first because initPage calls loadUrl on the mWayExplor field it
        // assigns.
        initCompoment();
        initPage();
    }

    private void initCompoment() {
        mWayExplor = (WebView) findViewById(R.id.wayExplor);
        mWayExplor.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWayExplor.setWebViewClient(new WebViewClient() {
                    // Loading the URL here and returning true keeps navigation inside this WebView
                    // instead of handing the link to another app.
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }

                    public void onPageFinished(WebView view, String url) {
                        
                    }

                    public void onReceivedError(WebView view, int errorCode,
                            String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description,
                                failingUrl);
                        // On a load error the view is pointed at a page packaged in the app's
                        // assets, so the user sees that page rather than the WebView's own error
                        // screen.
                        mWayExplor.loadUrl("file:///android_asset/error.html");
                    }
                });
        mWayExplor.setWebChromeClient(new WebChromeClient() {
            
        });
    }
    
    private void initPage() {
        // String.format fills the template's placeholder with the current time in milliseconds, so
        // each load formats a different URL; an extra argument with no matching placeholder would
        // be ignored.
        String url = String.format(ServicePath.getInstance().userAgreement, System.currentTimeMillis());
        mWayExplor.loadUrl(url);
    }

}
