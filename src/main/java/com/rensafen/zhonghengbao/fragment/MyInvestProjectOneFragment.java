/*
 * Loads the user's records from app/investLoanRecord twenty at a time into the sticky list
 * inherited from BaseStickyListFragment. init, reLoad and onRefresh ask for page 1, and loadMore
 * asks for the page after the inherited pageIndex. Each request goes through submitData to
 * requestData, which queues a POST on the shared BaseApplication queue. A reply with code 0 takes
 * pageIndex and pageTotal from the server, replaces the list on page 1 or appends to it otherwise,
 * and hands the list to the adapter. Any other code, a parse error or a network error calls
 * onRequestFailure.
 */
package com.rensafen.zhonghengbao.fragment;

import com.rensafen.zhonghengbao.adapter.MyInvestProjectOneAdapter;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.base.BaseStickyListFragment;
import com.rensafen.zhonghengbao.util.JsonUtil;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.volley.Request;
import com.rensafen.zhonghengbao.volley.Response;
import com.rensafen.zhonghengbao.volley.VolleyError;
import com.rensafen.zhonghengbao.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInvestProjectOneFragment extends BaseStickyListFragment<Map<String, String>> {

    /**
     * Relative endpoint path posted with the page parameters.
     */
    private String url = "app/investLoanRecord";

    @Override
    public void reLoad() {
        submitData(1);
    }

    @Override
    public void loadMore() {
        submitData(pageIndex + 1);
    }

    @Override
    public void onRefresh() {
        submitData(1);
    }

    @Override
    public void init() {
        mAdapter = new MyInvestProjectOneAdapter(getActivity(), mDataList);
        mStickyList.setAdapter(mAdapter);
        mStickyList.setDividerHeight(0);
        submitData(1);
    }

    /**
     * The parameter shadows the inherited pageIndex field, which changes only when a successful
     * reply arrives.
     */
    private void submitData(int pageIndex) {
        Map<String, String> params = new HashMap<>();
        params.put("pageNumber", "" + pageIndex);
        // Page size sent to the server; the reply's own pageNumber and pageTotal drive later
        // paging.
        params.put("limit", "20");
        requestData(params);
    }

    private void requestData(final Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                L.e(response.toString());
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        // The page number comes from the reply rather than the request, so
                        // pageIndex matches what the list actually holds.
                        pageIndex = response.getJSONObject("data").getInt("pageNumber");
                        pageTotal = response.getJSONObject("data").getInt("pageTotal");
                        // Page 1 means a fresh load or refresh, so the old rows are replaced
                        // instead of being appended to.
                        if (pageIndex == 1) {
                            mDataList.clear();
                        }
                        JSONArray jsonArray = response.getJSONObject("data").getJSONArray("dataList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mDataList.add(JsonUtil.toMap(jsonArray.getJSONObject(i)));
                        }
                        // The base-class success hook runs before the adapter is given the updated
                        // list.
                        onRequestSuccess();
                        ((MyInvestProjectOneAdapter) mAdapter).restore(mDataList);
                    } else {
                        // Non-zero code counts as a failure; the list is left as it was.
                        onRequestFailure();
                    }
                } catch (JSONException e) {
                    L.e(e.getMessage());
                    e.printStackTrace();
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
