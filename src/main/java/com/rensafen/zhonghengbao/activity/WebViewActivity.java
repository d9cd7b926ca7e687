/*
 * Loads the page at the intent's url extra into a WebView titled with the intent's title extra,
 * with a progress bar tracking the load.
 */
package com.rensafen.zhonghengbao.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;

public class WebViewActivity extends BaseActivity {

    private ProgressBar mProgressBar;
    private WebView mWebView;

    @Override
    public void init() {
        baseSetTitle(getIntent().getStringExtra("title"));
        setContentView(R.layout.zhb_webview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar shows a determinate value rather than an endless animation.
                mProgressBar.setIndeterminate(false);
                // At 100 the bar is hidden but keeps its space. Any lower value shows it again if
                // hidden and sets the value, so a later load brings the bar back.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == mProgressBar.getVisibility()) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is enabled, file access is allowed and the app cache is turned off for the
        // loaded page.
        webSettings.setJavaScriptEnabled(true);
        getCacheDir().getAbsolutePath();
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setDefaultTextEncodingName("utf-8");

        mWebView.addJavascriptInterface(null, "myjs");

        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
