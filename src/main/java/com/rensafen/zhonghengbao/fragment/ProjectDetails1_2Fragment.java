/*
 * Renders one text field of a loan in a WebView that loads the bundled loanDetail2.html. The
 * page's initContent receives both the text and the activity intent's boolean "flag" extra, which
 * is false when absent. Views are bound in onCreateView. dataChanged and the progress callback at
 * 100% both push the current text, so the order of data arrival and page load does not matter. An
 * empty reply is replaced with a placeholder, so the no-data view shows only when the page
 * finishes loading before any data.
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
import com.rensafen.zhonghengbao.util.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetails1_2Fragment extends Fragment implements ProjectDetails1Fragment.OnDataChanged {
    private View ll_nodata;
    private WebView webView;
    /**
     * Empty only until dataChanged runs, because dataChanged never stores an empty string.
     */
    private String mData = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_project_details1_1and2, container, false);
        initView(v);
        return v;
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
        webView.loadUrl("file:///android_asset/html/loanDetail2.html");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100% the script call is made whether or not mData is empty; the visibility
                // switch decides whether the WebView is seen.
                if (newProgress == 100) {
                    if (mData.isEmpty()) {
                        ll_nodata.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    } else {
                        ll_nodata.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                    // Builds the script argument. E.g. text "abc" with no flag extra gives an
                    // object with data "abc" and flag false; the JSON form keeps the text escaped.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("data", mData);
                        jsonObject.put("flag", getActivity().getIntent().getBooleanExtra("flag", false));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    webView.loadUrl("javascript:initContent(" + jsonObject + ")");
                }
            }
        });

    }

    @Override
    public void dataChanged(String data) {
        // Empty text becomes the placeholder, so the page always has something to show and the
        // no-data view is hidden.
        mData = data.isEmpty() ? "暂无内容" : data;
        ll_nodata.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);

        L.e(getActivity().getIntent().getBooleanExtra("flag", false) + "");
        L.e(mData);
        // Same payload as the progress callback, so a page that has already loaded is updated
        // right away.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("data", mData);
            jsonObject.put("flag", getActivity().getIntent().getBooleanExtra("flag", false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.loadUrl("javascript:initContent(" + jsonObject + ")");
    }
}
