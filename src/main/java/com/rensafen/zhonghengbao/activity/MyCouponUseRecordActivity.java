/*
 * Lists the logged-in user's experience-gold uses, one row each with the title, amount used and
 * earnings, grouped by investDate month. init wires an inline BaseRecordAdapter to the inherited
 * list and starts the first request. Reload and pull-to-refresh repeat the same request. Each
 * response replaces the whole list and then reports success or failure to the inherited list base.
 */
package com.rensafen.zhonghengbao.activity;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.adapter.BaseRecordAdapter;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.base.BaseListActivity;
import com.rensafen.zhonghengbao.util.JsonUtil;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.volley.Request;
import com.rensafen.zhonghengbao.volley.Response;
import com.rensafen.zhonghengbao.volley.VolleyError;
import com.rensafen.zhonghengbao.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 体验金使用记录：每次体验金投资一行（标的、金额、时间）
 */
public class MyCouponUseRecordActivity extends BaseListActivity<Map<String, String>> {
    /**
     * A path relative to the API base, posted with the user id.
     */
    private String url = "app/applyExpGoldList";

    @Override
    public void init() {
        super.init();
        baseSetTitle("使用记录");
        setHeader(R.layout.zhb_inflate_header_coupon_use_record);
        // The adapter keeps the same mDataList reference. Filling that list in requestData is
        // therefore what the list view shows once onRequestSuccess runs.
        mAdapter = new BaseRecordAdapter(this, mDataList) {
            @Override
            protected String dateKey() {
                return "investDate";
            }

            @Override
            protected String title(Map<String, String> item) {
                return item.get("title");
            }

            @Override
            protected String money(Map<String, String> item) {
                return yuan(item.get("expMoney"));
            }

            @Override
            protected String state(Map<String, String> item) {
                // The state column shows the earned amount, read from the money field and
                // formatted by yuan.
                return "收益" + yuan(item.get("money"));
            }
        };
        mListView.setAdapter(mAdapter);
        requestData();
    }

    @Override
    public void reLoad() {
        requestData();
    }

    /**
     * Left empty because one response carries the whole record list, so there is no next page to
     * fetch.
     */
    @Override
    public void loadMore() {
    }

    @Override
    public void onRefresh() {
        requestData();
    }

    private void requestData() {
        Map<String, String> params = new HashMap<>();
        // The current user's id is the only parameter. It is read when each request is built.
        params.put("userId", BaseApplication.getUserInfo().userId);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Any code other than 0 counts as a failure, and the list is left unchanged.
                    if (response.getInt("code") == 0) {
                        // The list is cleared before it is refilled, so a refresh replaces the
                        // records instead of appending duplicates.
                        mDataList.clear();
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mDataList.add(JsonUtil.toMap(jsonArray.getJSONObject(i)));
                        }
                        onRequestSuccess();
                    } else {
                        onRequestFailure();
                    }
                } catch (JSONException e) {
                    L.e(e.getMessage());
                    onRequestFailure();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onRequestFailure();
            }
        });
        BaseApplication.mRequestQueue.add(stringRequest);
    }
}
