/*
 * Paged repayment list for one project. The project id comes from the host activity's intent extra
 * "data". Each request posts it with a page number and a limit of 20. The page number and page
 * total come back in the response and are stored in the inherited paging fields. Page 1 replaces
 * the list and later pages append to it. Rows show the period, principal and interest, and whether
 * that period is repaid.
 */
package com.rensafen.zhonghengbao.fragment;

import com.rensafen.zhonghengbao.adapter.BaseRecordAdapter;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.base.BaseListFragment;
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
 * 还款记录：宿主 intent 的 "data" 为标的 id，分页取 app/repayList
 */
public class ProjectDetails3Fragment extends BaseListFragment<Map<String, String>> {
    private String url = "app/repayList";

    @Override
    public void init() {
        mAdapter = new BaseRecordAdapter(getActivity(), mDataList) {
            @Override
            protected String dateKey() {
                return "repayDate";
            }

            @Override
            protected String title(Map<String, String> item) {
                return "第" + item.get("period") + "期";
            }

            @Override
            protected String money(Map<String, String> item) {
                return "本金" + yuan(item.get("capital")) + " 利息" + yuan(item.get("interest"));
            }

            @Override
            protected String state(Map<String, String> item) {
                // Only status "2" counts as repaid. Any other value, including a missing one,
                // shows pending. Calling equals on the literal avoids a null check.
                return "2".equals(item.get("status")) ? "已还款" : "待还款";
            }
        };
        mListView.setAdapter(mAdapter);
        submitData(1);
    }

    @Override
    public void reLoad() {
        submitData(1);
    }

    @Override
    public void loadMore() {
        // Asks for the page after the last one the server reported, since pageIndex is set only
        // from responses.
        submitData(pageIndex + 1);
    }

    @Override
    public void onRefresh() {
        submitData(1);
    }

    /**
     * This parameter shadows the inherited pageIndex field. The field changes only when a response
     * arrives, not when a request is sent.
     */
    private void submitData(int pageIndex) {
        Map<String, String> params = new HashMap<String, String>();
        // The loan id is read from the host activity's intent each time, so that activity must
        // carry the "data" extra.
        params.put("loanId", getActivity().getIntent().getStringExtra("data"));
        params.put("pageNumber", "" + pageIndex);
        params.put("limit", "20");
        requestData(params);
    }

    private void requestData(Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("code") == 0) {
                        // The server's page number and total overwrite the local ones, so paging
                        // follows what was actually returned.
                        pageIndex = response.getJSONObject("data").getInt("pageNumber");
                        pageTotal = response.getJSONObject("data").getInt("pageTotal");
                        // Only the first page clears the list. Later pages append, so a load-more
                        // response for page 3 adds its rows after pages 1 and 2.
                        if (pageIndex == 1) {
                            mDataList.clear();
                        }
                        JSONArray jsonArray = response.getJSONObject("data").getJSONArray("dataList");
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
                L.e(error.toString());
                onRequestFailure();
            }
        });
        BaseApplication.mRequestQueue.add(stringRequest);
    }
}
