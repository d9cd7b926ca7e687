/*
 * Lists experience-gold returns the user can claim, one row per loan, and sends a claim when a
 * row's button is tapped. requestData POSTs the userId, replaces mDataList with the whole data
 * array, then reports to the base list through onRequestSuccess or onRequestFailure; init, reLoad
 * and onRefresh all call it. ItemAdapter draws each row from mDataList and enables its button by
 * status, and a click posts userId and loanId through requestData2. A successful claim triggers
 * the pull frame's autoRefresh so the list is fetched again with updated statuses.
 */
package com.rensafen.zhonghengbao.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.base.BaseListActivity;
import com.rensafen.zhonghengbao.util.JsonUtil;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.util.MyToast;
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

public class MyCouponReturnsGetActivity extends BaseListActivity<Map<String, String>> {
    private String url = "app/applyExpGoldList";
    private String url2 = "app/applyExpGold";

    @Override
    public void init() {
        super.init();
        baseSetTitle("体验金收益领取");

        mAdapter = new ItemAdapter();
        mListView.setAdapter(mAdapter);

        requestData();
    }


    /**
     * There is no paging here. The whole list arrives in one response and is replaced on each
     * refresh or reload.
     */
    @Override
    public void reLoad() {
        requestData();
    }

    @Override
    public void loadMore() {

    }

    @Override
    public void onRefresh() {
        requestData();
    }

    private void requestData() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.getUserInfo().userId);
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
                                // Old rows are dropped only once the code is 0; a non-zero code or
                                // a network error leaves mDataList as it was and goes to
                                // onRequestFailure.
                                mDataList.clear();

                                JSONArray jsonArray = response.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each array element becomes a flat string map; the adapter
                                    // reads its money, loanId and status keys.
                                    mDataList.add(JsonUtil.toMap(jsonArray.getJSONObject(i)));
                                }

                                onRequestSuccess();
                            } else {
                                onRequestFailure();
                            }
                        } catch (JSONException e) {
                            // A malformed body is handled like a failed request.
                            L.e(e.getMessage());
                            e.printStackTrace();
                            onRequestFailure();
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onRequestFailure();
            }
        });
        BaseApplication.mRequestQueue.add(stringRequest);
    }

    private void requestData2(Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url2, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        L.e(response.toString());
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                // On code 0 the frame refreshes itself, reloading the list so the
                                // claimed row shows its new status; the server's msg is toasted
                                // whatever the code.
                                mPtrFrame.autoRefresh();
                            }
                            MyToast.showLong(getContext(), response.getString("msg"));
                        } catch (JSONException e) {
                            L.e(e.getMessage());
                            e.printStackTrace();
                        }
                        // The dialog opened by the button click is hidden here, outside the try,
                        // and in the error listener, so each claim ends with it closed.
                        hideProgressDialog();
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyToast.showLong(getContext(), getString(R.string.toast_request_fail));
                hideProgressDialog();
            }
        });
        BaseApplication.mRequestQueue.add(stringRequest);
    }

    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count follows mDataList, which requestData replaces as a whole.
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; rows are read from mDataList by position instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then recycled; the holder kept as the tag saves repeated
            // findViewById lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.zhb_inflate_list_item_coupon_returns, null, false);

                holder = new ViewHolder();

                holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                holder.btn_get = (Button) convertView.findViewById(R.id.btn_get);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_money.setText("￥" + NumberUtils.getTwoNumber(mDataList.get(position).get("money")) + "元");
            // The listener is set again on every bind because the view may be recycled; the final
            // position makes the claim use this row's loanId, read at click time.
            holder.btn_get.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> params = new HashMap<>();
                    params.put("userId", BaseApplication.getUserInfo().userId);
                    params.put("loanId", mDataList.get(position).get("loanId"));

                    requestData2(params);
                    // requestData2 only queues the claim, so the dialog is up before its response
                    // is handled.
                    showProgressDialog(getString(R.string.toast_request_data));

                }
            });

            // Status 1 is the only claimable state; 0 (not yet due), 2 (expired) and 3 (under
            // application) all disable the button. Any other value changes nothing, so a recycled
            // row keeps its earlier text and enabled state.
            switch (mDataList.get(position).get("status")) {
                case "0":
                    holder.btn_get.setEnabled(false);
                    holder.btn_get.setText("未到领取时间");
                    break;
                case "1":
                    holder.btn_get.setEnabled(true);
                    holder.btn_get.setText("立即领取");
                    break;
                case "2":
                    holder.btn_get.setEnabled(false);
                    holder.btn_get.setText("已过期");
                    break;
                case "3":
                    holder.btn_get.setEnabled(false);
                    holder.btn_get.setText("申请中");
                    break;
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView tv_money;
            public Button btn_get;
        }
    }

}
