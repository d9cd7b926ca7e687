/*
 * Renders one text field of a loan in a WebView that loads the bundled loanDetail.html, passing
 * the text to the page's initContent function. The text may arrive through dataChanged before or
 * after the page finishes loading. So dataChanged and the progress callback at 100% both push
 * mData when it is non-empty, and both show the no-data view when it is empty. The layout is
 * inflated in onCreateView and wired in onViewCreated from the saved mView.
 */
package com.rensafen.zhonghengbao.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rensafen.zhonghengbao.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetails1_1Fragment extends Fragment implements ProjectDetails1Fragment.OnDataChanged {
    private View ll_nodata;
    private WebView webView;
    /**
     * Starts empty, so a page that finishes loading before any data shows the no-data view.
     */
    private String mData = "";
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_project_details1_1and2, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wiring waits for onViewCreated, so dataChanged can only touch these views after this
        // point.
        initView(mView);
    }

    private void initView(View view) {
        ll_nodata = view.findViewById(R.id.ll_nodata);
        webView = (WebView) view.findViewById(R.id.webView);
        webView.requestFocus();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        String appCachePath = getActivity().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);// 设置可以访问文件
        webSettings.setAppCacheEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.addJavascriptInterface(null, "myjs");
        webView.loadUrl("file:///android_asset/html/loanDetail.html");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Loading is complete at 100%; text set earlier through dataChanged is pushed now.
                if (newProgress == 100) {
                    if (mData.isEmpty()) {
                        ll_nodata.setVisibility(View.VISIBLE);
                    } else {
                        ll_nodata.setVisibility(View.GONE);
                        try {
                            // Wrapping the text in a JSONObject escapes it as a JSON string, so
                            // the call becomes initContent({"data":"..."}) and quotes or line
                            // breaks in the text keep the script valid.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("data", mData);
                            webView.loadUrl("javascript:initContent(" + jsonObject + ")");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });
    }

    @Override
    public void dataChanged(String data) {
        // Uses ll_nodata and webView, so it must come after onViewCreated; if the page is still
        // loading, the progress callback at 100% sends mData again.
        mData = data;
        // An empty field shows the no-data view, and no script call is made.
        if (mData.isEmpty()) {
            ll_nodata.setVisibility(View.VISIBLE);
        } else {
            ll_nodata.setVisibility(View.GONE);

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", mData);
                webView.loadUrl("javascript:initContent(" + jsonObject + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
