/*
 * Shows one message's body in a WebView. A bundled HTML page loads first; once it finishes, the
 * message is fetched from app/readMessage using the msgId passed in the "data" extra. The whole
 * JSON reply is then handed to the page's initContent function, which does the rendering. Three
 * views switch visibility between loading, a retry panel and the WebView. A non-zero code, a parse
 * failure and a network error all end on the retry panel, and its button, handled in onClick,
 * repeats the request.
 */
package com.rensafen.zhonghengbao.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.util.MyToast;
import com.rensafen.zhonghengbao.volley.Request;
import com.rensafen.zhonghengbao.volley.Response;
import com.rensafen.zhonghengbao.volley.VolleyError;
import com.rensafen.zhonghengbao.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageDetailsActivity extends BaseActivity implements View.OnClickListener {
    protected WebView mWebView;
    protected LinearLayout ll_loading;
    protected LinearLayout ll_no_data;
    protected LinearLayout ll_reloading;

    private String url = "app/readMessage";
    /**
     * Set on the first full load so the message is requested only once per screen.
     */
    private boolean isPageLoaded;
    
    @Override
    public void init() {
        baseSetTitle("消息详情");
        setContentView(R.layout.zhb_activity_my_message_details);

        initView();
    }

    private void initView() {
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        ll_reloading = (LinearLayout) findViewById(R.id.ll_reloading);

        mWebView = (WebView) findViewById(R.id.webView);

        // Starts in the loading state, and requestData's callbacks move it to either the WebView
        // or the retry panel.
        ll_loading.setVisibility(View.VISIBLE);
        ll_reloading.setVisibility(View.GONE);

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must be on, because the content arrives through a javascript: call into the
        // page.
        webSettings.setJavaScriptEnabled(true);
        this.getCacheDir().getAbsolutePath();//获取缓存目录路径
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        mWebView.addJavascriptInterface(null, "myjs");//定义html页面中调用的方法名

        // The fetch waits for this page to finish loading, since initContent has to exist before
        // it is called.
        mWebView.loadUrl("file:///android_asset/html/message.html");//添加本地html地址

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // the page may report 100 more than once; the message is asked for once
                if (newProgress == 100 && !isPageLoaded) {
                    isPageLoaded = true;
                    Map<String, String> params = new HashMap<>();
                    // The msgId comes from the "data" extra, which the message list fills with the
                    // tapped row's msgId.
                    params.put("msgId", getIntent().getStringExtra("data"));
                    requestData(params);
                }
            }
        });
    }

    private void requestData(Map<String, String> params) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                ll_loading.setVisibility(View.GONE);
                                ll_reloading.setVisibility(View.GONE);
                                mWebView.setVisibility(View.VISIBLE);
                                // The reply's JSON text is spliced in as a literal argument, so
                                // initContent receives the full response, code included. For
                                // example, a reply of {"code":0,"data":{...}} becomes
                                // javascript:initContent({"code":0,"data":{...}}).
                                mWebView.loadUrl("javascript:initContent(" + response + ")");
                            } else {
                                MyToast.showLong(getContext(), response.getString("msg"));
                                ll_loading.setVisibility(View.GONE);
                                ll_reloading.setVisibility(View.VISIBLE);
                                mWebView.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            L.e(e.getMessage());
                            e.printStackTrace();
                            ll_loading.setVisibility(View.GONE);
                            ll_reloading.setVisibility(View.VISIBLE);
                            mWebView.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        L.e(error.toString());
                        ll_loading.setVisibility(View.GONE);
                        ll_reloading.setVisibility(View.VISIBLE);
                        mWebView.setVisibility(View.GONE);
                    }
                });
        BaseApplication.mRequestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_re_load:
                // Retry skips waiting for the page, which is already loaded by the time the retry
                // panel can appear, and goes straight back to the loading state.
                ll_loading.setVisibility(View.VISIBLE);
                ll_reloading.setVisibility(View.GONE);
                Map<String, String> params = new HashMap<>();
                params.put("msgId", getIntent().getStringExtra("data"));
                requestData(params);
                break;
        }
    }
}
