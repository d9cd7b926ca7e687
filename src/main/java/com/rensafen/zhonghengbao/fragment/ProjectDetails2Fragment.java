/*
 * Shows a loan's investment records as a paged list, asking for 20 records per page from
 * "app/investList". The base class supplies the list view, data list, page counters and the
 * success and failure hooks. init, reLoad, onRefresh and loadMore all go through submitData, which
 * builds the request parameters, and requestData, which posts them and merges the reply. A page 1
 * reply replaces the list and later pages append to it. ItemAdapter renders each record with a
 * masked user name, date, amount and an icon for where the investment came from.
 */
package com.rensafen.zhonghengbao.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.base.BaseListFragment;
import com.rensafen.zhonghengbao.util.DateUtils;
import com.rensafen.zhonghengbao.util.JsonUtil;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.util.NumberUtils;
import com.rensafen.zhonghengbao.volley.Request;
import com.rensafen.zhonghengbao.volley.Response;
import com.rensafen.zhonghengbao.volley.VolleyError;
import com.rensafen.zhonghengbao.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetails2Fragment extends BaseListFragment<Map<String, String>> {
    /**
     * Relative path of the investment-list endpoint, passed as it is to StringRequest.
     */
    private String url = "app/investList";

    @Override
    public void init() {
        mAdapter = new ItemAdapter();
        mListView.setAdapter(mAdapter);
        submitData(1);
    }


    @Override
    public void reLoad() {
        submitData(1);
    }

    @Override
    public void loadMore() {
        // Asks for the page after the one last reported by the server, since pageIndex is
        // overwritten from each successful reply.
        submitData(pageIndex + 1);
    }

    @Override
    public void onRefresh() {
        submitData(1);
    }

    private void submitData(int pageIndex) {
        Map<String, String> params = new HashMap<String, String>();
        // The loan id comes from the hosting activity's "data" intent extra, so this fragment
        // needs that extra to be set.
        params.put("loanId", getActivity().getIntent().getStringExtra("data"));
        params.put("pageNumber", "" + pageIndex);
        params.put("limit", "20");
        requestData(params);
    }

    private void requestData(Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                L.e(response.toString());
                try {
                    int code = response.getInt("code");
                    // A reply with a nonzero code is a failure: the list stays as it was.
                    if (code == 0) {
                        // pageIndex is taken from the reply, not from the number that was
                        // requested; pageTotal is stored alongside it.
                        pageIndex = response.getJSONObject("data").getInt("pageNumber");
                        pageTotal = response.getJSONObject("data").getInt("pageTotal");
                        // Only a first page replaces the list and any later page appends, so
                        // loading pages 1 then 2 gives 40 records when both are full.
                        if (pageIndex == 1) {
                            mDataList.clear();
                        }
                        JSONArray jsonArray = response.getJSONObject("data").getJSONArray("dataList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mDataList.add(JsonUtil.toMap(jsonArray.getJSONObject(i)));
                        }
                        L.e(mDataList.size()+"--------------------"+pageIndex+"***"+pageTotal);
                        onRequestSuccess();
                    } else {
                        onRequestFailure();
                    }
                } catch (JSONException e) {
                    L.e(e.getMessage());
                    e.printStackTrace();
                    // A malformed reply goes to the same failure hook as a nonzero code.
                    onRequestFailure();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors also end in onRequestFailure, so the list keeps its
                // earlier contents.
                onRequestFailure();
            }

        });
        BaseApplication.mRequestQueue.add(stringRequest);
    }

    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.zhb_inflate_list_item_invest_record, null, false);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.iv_source = (ImageView) convertView.findViewById(R.id.iv_source);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            String username = mDataList.get(position).get("username");
            // Mask phone-number user names in the middle, others after the first character
            String regex = "^[1][34578][0-9]{9}$";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(username);
            boolean b = m.matches();
            if(!b){
                holder.tv_name.setText(username.charAt(0) + "******");
            }else{
                holder.tv_name.setText(username.substring(0, 3) + "****" + username.substring(7));
            }

            holder.tv_time.setText(DateUtils.getLongDate1(mDataList.get(position).get("investDate")));
            holder.tv_money.setText("￥" + NumberUtils.getTwoNumber(mDataList.get(position).get("investMoney")));
            // Reset to visible on every bind because source "5" hides the icon, and a recycled
            // cell would otherwise keep it hidden.
            holder.iv_source.setVisibility(View.VISIBLE);
            // Sources "1" to "4" all show 手动 with a per-source icon, and "2" and "3" share the
            // phone icon; "5" shows 自动 with no icon.
            switch (mDataList.get(position).get("source")) {
                case "1":
                    holder.tv_type.setText("手动");
                    holder.iv_source.setImageResource(R.mipmap.ic_source_mac);
                    break;
                case "2":
                    holder.tv_type.setText("手动");
                    holder.iv_source.setImageResource(R.mipmap.ic_source_phone);
                    break;
                case "3":
                    holder.tv_type.setText("手动");
                    holder.iv_source.setImageResource(R.mipmap.ic_source_phone);
                    break;
                case "4":
                    holder.tv_type.setText("手动");
                    holder.iv_source.setImageResource(R.mipmap.ic_source_wx);
                    break;
                case "5":
                    holder.tv_type.setText("自动");
                    holder.iv_source.setVisibility(View.GONE);
                    break;
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView tv_time;
            public TextView tv_money;
            public TextView tv_name;
            public TextView tv_type;
            public ImageView iv_source;
        }
    }

}
