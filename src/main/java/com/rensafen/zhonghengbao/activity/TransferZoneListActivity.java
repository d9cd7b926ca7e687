/*
 * Shows the paged list of transfer listings, 20 per page, and opens the detail screen for a tapped
 * row. submitData builds the page request and requestData posts it. On code 0, requestData stores
 * the server's pageNumber and pageTotal, clears the list for page 1 and appends the rows. reLoad
 * and onRefresh restart at page 1, loadMore asks for the next page, and each outcome is reported
 * through onRequestSuccess or onRequestFailure. ItemAdapter renders each map in mDataList with a
 * recycled row holder.
 */
package com.rensafen.zhonghengbao.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.base.BaseListActivity;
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

public class TransferZoneListActivity extends BaseListActivity<Map<String, String>> implements AdapterView.OnItemClickListener {

    private String url = "app/loanRightList";

    @Override
    public void init() {
        super.init();
        baseSetTitle("转让专区");

        // mAdapter, mListView, mDataList, pageIndex and pageTotal are inherited fields; the
        // adapter reads mDataList directly.
        mAdapter = new ItemAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setDividerHeight(0);
        mListView.setOnItemClickListener(this);

        // The first page loads as soon as the screen is set up.
        submitData(1);
    }

    private void submitData(int pageIndex) {
        Map<String, String> params = new HashMap<>();
        // Page numbers start at 1. The server's reply, not this request, decides which page the
        // list records as loaded.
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
                                // pageIndex follows the page the server returned, so loadMore asks
                                // for the one after it. For example, after page 2 arrives, the
                                // next load requests page 3.
                                pageIndex = response.getJSONObject("data").getInt("pageNumber");
                                pageTotal = response.getJSONObject("data").getInt("pageTotal");
                                // Page 1 replaces the list, which is how reLoad and onRefresh drop
                                // old rows; later pages are appended.
                                if (pageIndex == 1) {
                                    mDataList.clear();
                                }
                                JSONArray jsonArray = response.getJSONObject("data").getJSONArray("dataList");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each row becomes a map of its JSON fields, the form that the
                                    // adapter and onItemClick read.
                                    mDataList.add(JsonUtil.toMap(jsonArray.getJSONObject(i)));
                                }

                                L.e(mDataList.size() + "--------------------" + pageIndex + "***" + pageTotal);

                                onRequestSuccess();
                            } else {
                                // A nonzero code, a parse error and a network error all end in
                                // onRequestFailure. None of these paths clears the rows already
                                // loaded.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(this, TransferZoneDetailsActivity.class);
        // getItemId returns the position, so id indexes mDataList directly. Both id and loanId are
        // passed because the detail screen posts them together.
        intent.putExtra("id", mDataList.get((int) id).get("id"));
        intent.putExtra("loanId", mDataList.get((int) id).get("loanId"));
        startActivity(intent);
    }

    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row map; row data is read from mDataList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its views are looked up once. A recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.zhb_inflate_list_item_transfer_zone, null, false);
                holder = new ViewHolder();
                holder.tv_loan_type = (TextView) convertView.findViewById(R.id.tv_loan_type);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                holder.tv_rate = (TextView) convertView.findViewById(R.id.tv_rate);
                holder.tv_timeLimit = (TextView) convertView.findViewById(R.id.tv_timeLimit);
                holder.tv_loanTimeLimitUnit = (TextView) convertView.findViewById(R.id.tv_loanTimeLimitUnit);
                holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Loan type 31, 32 or 33 gets a one-character badge with a green, yellow or blue
            // background.
            switch (mDataList.get(position).get("loanType")) {
                case "31":
                    holder.tv_loan_type.setText("担");
                    holder.tv_loan_type.setBackgroundResource(R.drawable.shape_corners_green);
                    break;
                case "32":
                    holder.tv_loan_type.setText("抵");
                    holder.tv_loan_type.setBackgroundResource(R.drawable.shape_corners_yellow);
                    break;
                case "33":
                    holder.tv_loan_type.setText("资");
                    holder.tv_loan_type.setBackgroundResource(R.drawable.shape_corners_blue);
                    break;
            }

            holder.tv_title.setText(mDataList.get(position).get("title"));
            holder.tv_money.setText("￥" + NumberUtils.getTwoNumber(mDataList.get(position).get("money")));
            // The rate is built from expectIncome and extendRate, each passed through
            // checkIsNumber, then formatted and followed by a percent sign.
            holder.tv_rate.setText(NumberUtils.getTwoNumber(NumberUtils.checkIsNumber(mDataList.get(position).get("expectIncome"))
                    + NumberUtils.checkIsNumber(mDataList.get(position).get("extendRate"))) + "%");
            // The term shown is remainTimeLimit. Its unit follows loanTimeLimitUnit: 1 shows
            // months and anything else shows days.
            holder.tv_timeLimit.setText(mDataList.get(position).get("remainTimeLimit"));
            holder.tv_loanTimeLimitUnit.setText(mDataList.get(position).get("loanTimeLimitUnit").equals("1") ? "个月" : "天");

            // Status 1 gets a red outline and red text. Statuses 2 and 3 share the gray style and
            // differ only in label.
            switch (mDataList.get(position).get("status")) {
                case "1":
                    holder.tv_state.setBackgroundResource(R.drawable.shape_oval_border_red);
                    holder.tv_state.setText("转让中");
                    holder.tv_state.setTextColor(getResources().getColor(R.color.app_color_red));
                    break;
                case "2":
                    holder.tv_state.setBackgroundResource(R.drawable.shape_oval_border_gray);
                    holder.tv_state.setText("已转让");
                    holder.tv_state.setTextColor(getResources().getColor(R.color.text2));
                    break;
                case "3":
                    holder.tv_state.setBackgroundResource(R.drawable.shape_oval_border_gray);
                    holder.tv_state.setText("已撤销");
                    holder.tv_state.setTextColor(getResources().getColor(R.color.text2));
                    break;
            }

            return convertView;
        }

        private class ViewHolder {
            public TextView tv_loan_type;
            public TextView tv_title;
            public TextView tv_money;
            public TextView tv_rate;
            public TextView tv_timeLimit;
            public TextView tv_loanTimeLimitUnit;
            public TextView tv_state;
        }
    }

}
