/*
 * Shows a paged, sticky-header list of rows from app/repayMentUser, under a header that displays
 * the reply's waitInMoney total. Paging works as on the other list screens: the reply sets
 * pageIndex and pageTotal, page 1 clears mDataList, and each page's rows are appended. After each
 * page, the adapter gets the whole list plus the reply's dayMap through restore. Tapping a row
 * opens ProjectDetailsActivity with that row's loanId.
 */
package com.rensafen.zhonghengbao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.adapter.MyReturnedMoneySchemesAdapter;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.base.BaseStickyListActivity;
import com.rensafen.zhonghengbao.util.JsonUtil;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.util.NumberUtils;
import com.rensafen.zhonghengbao.volley.Request;
import com.rensafen.zhonghengbao.volley.Response;
import com.rensafen.zhonghengbao.volley.VolleyError;
import com.rensafen.zhonghengbao.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReturnedMoneySchemesActivity extends BaseStickyListActivity<Map<String, String>> implements AdapterView.OnItemClickListener {

    private LinearLayout mLayoutHeader;
    private TextView tv_money_sum;

    String url = "app/repayMentUser";

    /**
     * reLoad and onRefresh start again from page 1, while loadMore asks for the page after the
     * last one the server reported.
     */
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
        super.init();
        baseSetTitle("回款计划");

        // The adapter is created over mDataList here, and after each page restore hands it the
        // list again together with dayMap.
        mAdapter = new MyReturnedMoneySchemesAdapter(this, mDataList, null);

        mLayoutHeader = (LinearLayout) getLayoutInflater().inflate(R.layout.zhb_inflate_header_returned_money, null);
        tv_money_sum = (TextView) mLayoutHeader.findViewById(R.id.tv_money_sum);

        setHeader(mLayoutHeader);

        // The header stays hidden until a page returns at least one row.
        mLayoutHeader.setVisibility(View.GONE);

        mStickyList.setAdapter(mAdapter);
        mStickyList.setOnItemClickListener(this);
        mStickyList.setDividerHeight(0);

        submitData(1);
    }

    /**
     * The limit is fixed at 20. The parameter shadows the pageIndex field, which only the server's
     * reply updates.
     */
    private void submitData(int pageIndex) {

        Map<String, String> params = new HashMap<>();
        params.put("pageNumber", "" + pageIndex);
        params.put("limit", "20");
        requestData(params);
    }

    private void requestData(Map<String, String> params) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        L.e(response.toString());
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                pageIndex = response.getJSONObject("data").getInt("pageNumber");
                                pageTotal = response.getJSONObject("data").getInt("pageTotal");
                                if (pageIndex == 1)
                                    mDataList.clear();
                                JSONArray jsonArray = response.getJSONObject("data").getJSONArray("dataList");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Map<String, String> map = JsonUtil.toMap(jsonArray.getJSONObject(i));
                                    // Every row gets a copy of the page-level waitInMoney total
                                    // under the same key.
                                    map.put("waitInMoney", response.getJSONObject("data").getString("waitInMoney"));
                                    mDataList.add(map);
                                }
                                // onRequestSuccess runs before the header and adapter are updated.
                                // A JSONException thrown after it, for example from a reply
                                // without dayMap, still leads to onRequestFailure.
                                onRequestSuccess();

                                // An empty result leaves the header as it is. Otherwise the header
                                // shows waitInMoney as formatted by NumberUtils.getTwoNumber.
                                if (mDataList.size() != 0) {
                                    mLayoutHeader.setVisibility(View.VISIBLE);
                                    tv_money_sum.setText(NumberUtils.getTwoNumber(response.getJSONObject("data").getString("waitInMoney")));
                                }

                                ((MyReturnedMoneySchemesAdapter) mAdapter).restore(mDataList, response.getJSONObject("data").getJSONObject("dayMap"));
                            } else {
                                onRequestFailure();
                            }
                        } catch (JSONException e) {
                            L.e(e.getMessage());
                            e.printStackTrace();
                            onRequestFailure();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onRequestFailure();
                    }
                });
        BaseApplication.mRequestQueue.add(stringRequest);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(getContext(), ProjectDetailsActivity.class);
        // The row is chosen by id. Its loanId travels under the "data" extra, and isShowPassword
        // is passed as false.
        intent.putExtra("data", mDataList.get((int) id).get("loanId"));
        intent.putExtra("isShowPassword", false);
        startActivity(intent);
    }


    float mStartY = 0, mLastY = 0, mLastDeltaY = 0;
}
