/*
 * Asset-statistics screen that loads eleven account totals from "app/assetsCount" and writes them
 * into numbered TextViews. Data loads once in init under a progress dialog, and again on each pull
 * of the PtrClassicFrameLayout. Both paths go through requestData, whose listeners format the map
 * values and then end the refresh and hide the dialog. Toasts for success or server messages
 * appear only when the load came from a pull.
 */
package com.rensafen.zhonghengbao.activity;

import android.view.View;
import android.widget.TextView;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.util.JsonUtil;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.util.MyToast;
import com.rensafen.zhonghengbao.util.NumberUtils;
import com.rensafen.zhonghengbao.volley.Request;
import com.rensafen.zhonghengbao.volley.Response;
import com.rensafen.zhonghengbao.volley.VolleyError;
import com.rensafen.zhonghengbao.volley.toolbox.StringRequest;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户资产详情
 */
public class MyAssetsDetailsActivity extends BaseActivity {
    /**
     * Bound by id in initView; textView1 shows the total without a currency sign, and the others
     * show "￥"-prefixed amounts.
     */
    private TextView textView1, textView2, textView3, textView4, textView5,
            textView6, textView7, textView8, textView9, textView10, textView11;
    private PtrClassicFrameLayout mPtrFrame;
    private String url = "app/assetsCount";

    @Override
    public void init() {
        baseSetTitle("资产统计");
        setContentView(R.layout.zhb_activity_assets_details);
        initView();
        mPtrFrame = (PtrClassicFrameLayout) this
                .findViewById(R.id.store_house_ptr_frame);
        // Ties the header's "last updated" record to this activity.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // The pull header takes 500 ms to close after refreshComplete().
        mPtrFrame.setDurationToCloseHeader(500);
        mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // With no logged-in user nothing is sent, and the refresh is completed at once so
                // the header doesn't stay open.
                if (BaseApplication.getUserInfo() != null) {
                    Map<String, String> params = new HashMap<>();
                    params.put("userId",
                            BaseApplication.getUserInfo().userId);
                    params.put("token",
                            BaseApplication.getUserInfo().token);
                    requestData(params);
                } else {
                    mPtrFrame.refreshComplete();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                // Allows a pull only when the content is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        content, header);
            }
        });

        // The initial load sends only userId, while a pull also sends token. It requires a
        // non-null user info, because there is no null check here.
        Map<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.getUserInfo().userId);
        requestData(params);
        showProgressDialog(getString(R.string.toast_request_data));
    }

    private void initView() {
        textView1 = (TextView) this.findViewById(R.id.textView1);
        textView2 = (TextView) this.findViewById(R.id.textView2);
        textView3 = (TextView) this.findViewById(R.id.textView3);
        textView4 = (TextView) this.findViewById(R.id.textView4);
        textView5 = (TextView) this.findViewById(R.id.textView5);
        textView6 = (TextView) this.findViewById(R.id.textView6);
        textView7 = (TextView) this.findViewById(R.id.textView7);
        textView8 = (TextView) this.findViewById(R.id.textView8);
        textView9 = (TextView) this.findViewById(R.id.textView9);
        textView10 = (TextView) this.findViewById(R.id.textView10);
        textView11 = (TextView) this.findViewById(R.id.textView11);
    }

    /**
     * 获取数据
     */
    private void requestData(Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        // Every value in "data" is read through a String map, so each amount is
                        // passed as text to NumberUtils.getTwoNumber.
                        Map<String, String> mData = JsonUtil
                                .toMap(response.getJSONObject("data"));
                        textView1.setText(NumberUtils.getTwoNumber(mData
                                .get("accountAll")));
                        textView2.setText("￥"
                                + NumberUtils.getTwoNumber(mData
                                .get("investAmount")));
                        textView3.setText("￥"
                                + NumberUtils.getTwoNumber(mData
                                .get("addMoney")));
                        textView4.setText("￥"
                                + NumberUtils.getTwoNumber(mData
                                .get("freezeMoney")));
                        textView5.setText("￥"
                                + NumberUtils.getTwoNumber(mData
                                .get("useableMoney")));
                        textView6.setText("￥"
                                + NumberUtils.getTwoNumber(mData
                                .get("finishMoney")));
                        textView7.setText("￥"
                                + NumberUtils.getTwoNumber(mData
                                .get("finishInCapital")));
                        textView8.setText("￥"
                                + NumberUtils.getTwoNumber(mData
                                .get("finishInInterest")));
                        textView9.setText("￥"
                                + NumberUtils.getTwoNumber(mData
                                .get("waiteMoney")));
                        textView10.setText("￥"
                                + NumberUtils.getTwoNumber(mData
                                .get("waitInCapita")));
                        textView11.setText("￥"
                                + NumberUtils.getTwoNumber(mData
                                .get("waitInInterest")));
                        // isRefreshing() is checked before refreshComplete() runs below. If the
                        // order were swapped it would always be false, and no toast would appear
                        // even for a pull.
                        if (mPtrFrame.isRefreshing()) {
                            MyToast.showShort(getContext(),
                                    getString(R.string.toast_refresh_success));
                        }
                    } else {
                        // Server-side failure messages are shown only for pull refreshes, so a
                        // failed first load just leaves the fields empty.
                        if (mPtrFrame.isRefreshing()) {
                            MyToast.showShort(getContext(),
                                    response.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    L.e(e.getMessage());
                    e.printStackTrace();
                }
                // Runs after the try/catch, so the header closes and the dialog hides on success,
                // on a nonzero code, and on a parse error alike.
                mPtrFrame.refreshComplete();
                hideProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The refresh-failed toast is shown for network errors on both the initial load
                // and a pull.
                MyToast.showShort(getContext(),
                        getString(R.string.toast_refresh_fail));
                mPtrFrame.refreshComplete();
                hideProgressDialog();
            }
        });

        BaseApplication.mRequestQueue.add(stringRequest);
    }
}
