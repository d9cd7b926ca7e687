/*
 * Shows a paged list of loan projects from "app/borrowList", each row drawn from a flat string map
 * of one server item. Reload, refresh and load-more all go through submitData. It posts a page
 * number with a page size of 10, and the reply either replaces the list (page 1) or extends
 * mDataList before reporting to the base class. A one-second Timer posts to mHandler, which
 * redraws every row so status "2" countdowns advance. onDestroy cancels that timer. Tapping a row
 * opens ProjectDetailsActivity with that row's loanId.
 */
package com.rensafen.zhonghengbao.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.base.BaseListActivity;
import com.rensafen.zhonghengbao.util.JsonUtil;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.util.NumberUtils;
import com.rensafen.zhonghengbao.util.TimeUtils;
import com.rensafen.zhonghengbao.volley.Request;
import com.rensafen.zhonghengbao.volley.Response;
import com.rensafen.zhonghengbao.volley.VolleyError;
import com.rensafen.zhonghengbao.volley.toolbox.StringRequest;
import com.rensafen.zhonghengbao.widget.RoundProgressBarPro;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The row model is Map<String, String>. mListView, mAdapter, mDataList, pageIndex and pageTotal
 * are inherited from BaseListActivity, and this class only fills and reads them.
 */
public class ProjectListActivity extends BaseListActivity<Map<String, String>> implements AdapterView.OnItemClickListener {

    /**
     * A relative endpoint path; StringRequest receives only this string.
     */
    private String url = "app/borrowList";
    /**
     * Kept as a field so onDestroy can cancel the per-second ticks.
     */
    private Timer timer;

    @Override
    public void init() {
        super.init();
        baseSetTitle("散标投资");
        mListView.setDividerHeight(0);
        mListView.setBackgroundResource(R.color.app_background_color);
        mAdapter = new ItemAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Asks for the first page at once; rows appear only when the response arrives.
        submitData(1);
        // Refresh the list every second so the countdowns keep ticking
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so it only posts a message and
                // leaves the view work to mHandler.
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        };
        // Zero delay and a 1000 ms period give a first redraw immediately, then one each second
        // until cancel().
        timer.schedule(task, 0, 1000);
    }

    @Override
    public void reLoad() {
        submitData(1);
    }

    @Override
    public void loadMore() {
        // pageIndex holds the last page the server confirmed, so after page 2 has loaded this asks
        // for page 3.
        submitData(pageIndex + 1);
    }

    @Override
    public void onRefresh() {
        submitData(1);
    }

    /**
     * The parameter shadows the pageIndex field; the field changes only when a response arrives.
     */
    private void submitData(int pageIndex) {
        Map<String, String> params = new HashMap<>();
        params.put("pageNumber", "" + pageIndex);
        params.put("limit", "10");
        requestData(params);
    }

    private void requestData(Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                L.e(response.toString());
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        // The page number is taken from the reply, not the request. pageTotal is
                        // stored in the inherited field.
                        pageIndex = response.getJSONObject("data").getInt("pageNumber");
                        pageTotal = response.getJSONObject("data").getInt("pageTotal");
                        // Page 1 means a fresh load or refresh, so old rows are dropped before the
                        // new ones are appended. Later pages only append.
                        if (pageIndex == 1) {
                            mDataList.clear();
                        }
                        JSONArray jsonArray = response.getJSONObject("data").getJSONArray("dataList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each item becomes a string map; the adapter later reads keys such as
                            // loanType, loanStatus, expectedDate and schedules from it.
                            mDataList.add(JsonUtil.toMap(jsonArray.getJSONObject(i)));
                        }
                        L.e(mDataList.size() + "--------------------" + pageIndex + "***" + pageTotal);
                        onRequestSuccess();
                    } else {
                        // A non-zero code takes the same path as a network error or malformed
                        // JSON.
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
        }
        );
        BaseApplication.mRequestQueue.add(stringRequest);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(getContext(), ProjectDetailsActivity.class);
        // id equals the position because getItemId returns position, so it indexes mDataList
        // directly.
        intent.putExtra("data", mDataList.get((int) id).get("loanId"));
        startActivity(intent);
    }

    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the row map; callers read mDataList themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Child views are looked up only for newly inflated rows; a recycled row reuses the
            // ViewHolder stored in its tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.zhb_inflate_list_item_project, null, false);
                viewHolder = new ViewHolder();
                viewHolder.tv_flag = (TextView) convertView.findViewById(R.id.tv_flag);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                viewHolder.tv_rate = (TextView) convertView.findViewById(R.id.tv_rate);
                viewHolder.tv_timeLimit = (TextView) convertView.findViewById(R.id.tv_timeLimit);
                viewHolder.tv_loanTimeLimitUnit = (TextView) convertView.findViewById(R.id.tv_loanTimeLimitUnit);
                viewHolder.tv_interest = (TextView) convertView.findViewById(R.id.tv_interest);
                viewHolder.tv_maxRate = (TextView) convertView.findViewById(R.id.tv_maxRate);
                viewHolder.ll_time = (LinearLayout) convertView.findViewById(R.id.ll_time);
                viewHolder.tv_hour = (TextView) convertView.findViewById(R.id.tv_hour);
                viewHolder.tv_minute = (TextView) convertView.findViewById(R.id.tv_minute);
                viewHolder.tv_second = (TextView) convertView.findViewById(R.id.tv_second);
                viewHolder.rpb_progress = (RoundProgressBarPro) convertView.findViewById(R.id.roundProgressBar);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Sets the badge text and background for loanType 31, 32 or 33. Any other value sets
            // nothing here, so a reused row keeps its previous badge.
            switch (mDataList.get(position).get("loanType")) {
                case "31":
                    viewHolder.tv_flag.setText("担");
                    viewHolder.tv_flag.setBackgroundResource(R.drawable.shape_corners_green);
                    break;
                case "32":
                    viewHolder.tv_flag.setText("抵");
                    viewHolder.tv_flag.setBackgroundResource(R.drawable.shape_corners_yellow);
                    break;
                case "33":
                    viewHolder.tv_flag.setText("资");
                    viewHolder.tv_flag.setBackgroundResource(R.drawable.shape_corners_blue);
                    break;
            }
            viewHolder.tv_title.setText(mDataList.get(position).get("title"));
            viewHolder.tv_money.setText("￥" + NumberUtils.getTwoNumber(mDataList.get(position).get("loanMoney")));
            // Both rates go through checkIsNumber and are added before formatting. For example,
            // yearRate "10" and extendRate "2.5" sum to 12.5, which getTwoNumber formats before
            // "%" is appended.
            viewHolder.tv_rate.setText(NumberUtils.getTwoNumber(NumberUtils.checkIsNumber(mDataList.get(position).get("yearRate")) + NumberUtils.checkIsNumber(mDataList.get(position).get("extendRate"))) + "%");
            viewHolder.tv_timeLimit.setText(mDataList.get(position).get("loanTimeLimit"));
            // interest and addMaxRate must hold numeric text for Double.parseDouble. A zero value
            // hides the label with INVISIBLE, so the row keeps its layout space.
            if (Double.parseDouble(mDataList.get(position).get("interest")) == 0) {
                viewHolder.tv_interest.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.tv_interest.setVisibility(View.VISIBLE);
                viewHolder.tv_interest.setText("投资返现");
            }
            if (Double.parseDouble(mDataList.get(position).get("addMaxRate")) == 0) {
                viewHolder.tv_maxRate.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.tv_maxRate.setVisibility(View.VISIBLE);
                viewHolder.tv_maxRate.setText("加息" + mDataList.get(position).get("addMaxRate") + "%");
            }
            // Unit "1" selects the first label; every other value selects the second.
            viewHolder.tv_loanTimeLimitUnit.setText(mDataList.get(position).get("loanTimeLimitUnit").equals("1") ? "个月" : "天");
            // loanStatus chooses between the countdown block and the round progress bar. Status
            // "9" passes the schedules number, while other statuses pass fixed values 101, 102 or
            // 103.
            switch (mDataList.get(position).get("loanStatus")) {
                case "1":
                    viewHolder.ll_time.setVisibility(View.GONE);
                    viewHolder.rpb_progress.setVisibility(View.GONE);
                    break;
                case "9":
                    viewHolder.ll_time.setVisibility(View.GONE);
                    viewHolder.rpb_progress.setVisibility(View.VISIBLE);
                    viewHolder.rpb_progress.setProgress((float) NumberUtils.checkIsNumber(mDataList.get(position).get("schedules")));
                    break;
                case "3":
                case "4":
                case "5":
                case "6":
                    viewHolder.ll_time.setVisibility(View.GONE);
                    viewHolder.rpb_progress.setVisibility(View.VISIBLE);
                    viewHolder.rpb_progress.setProgress(102);
                    break;
                case "8":
                    viewHolder.ll_time.setVisibility(View.GONE);
                    viewHolder.rpb_progress.setVisibility(View.VISIBLE);
                    viewHolder.rpb_progress.setProgress(101);
                    break;
                case "2":
                    // expectedDate is compared with System.currentTimeMillis(), so it must be
                    // epoch milliseconds. Once that moment has passed, a status "2" row draws the
                    // same bar as status "8" instead of the countdown.
                    if (System.currentTimeMillis() > Long.parseLong(mDataList.get(position).get("expectedDate"))) {
                        viewHolder.ll_time.setVisibility(View.GONE);
                        viewHolder.rpb_progress.setVisibility(View.VISIBLE);
                        viewHolder.rpb_progress.setProgress(101);
                    } else {
                        viewHolder.ll_time.setVisibility(View.VISIBLE);
                        viewHolder.rpb_progress.setVisibility(View.GONE);
                    }
                    break;
                case "7":
                case "10":
                    viewHolder.ll_time.setVisibility(View.GONE);
                    viewHolder.rpb_progress.setVisibility(View.VISIBLE);
                    viewHolder.rpb_progress.setProgress(103);
                    break;
            }
            // Runs on every per-second redraw, so the hour, minute and second fields move with the
            // clock.
            if (mDataList.get(position).get("loanStatus").equals("2")) {
                String times[] = TimeUtils.getTime(mDataList.get(position).get("expectedDate"));
                // At 00:00:00 the row's status is rewritten to "8" in mDataList. The next tick,
                // one second later, then takes case "8" and hides the countdown. The change lives
                // only in memory until a reload replaces the row.
                if (times[0].equals("00") && times[1].equals("00") && times[2].equals("00")) {
                    mDataList.get(position).put("loanStatus", "8");
                }
                viewHolder.tv_hour.setText(times[0]);
                viewHolder.tv_minute.setText(times[1]);
                viewHolder.tv_second.setText(times[2]);
            }
            return convertView;
        }

        /**
         * Holds one row's child views so that getView skips findViewById when a row is reused.
         */
        private class ViewHolder {

            public TextView tv_flag;
            public TextView tv_title;
            public TextView tv_money;
            public TextView tv_rate;
            public TextView tv_timeLimit;
            public TextView tv_loanTimeLimitUnit;
            public TextView tv_interest;
            public TextView tv_maxRate;
            public LinearLayout ll_time;
            public TextView tv_hour;
            public TextView tv_minute;
            public TextView tv_second;
            public RoundProgressBarPro rpb_progress;

        }
    }


    /**
     * Built along with the activity, so handleMessage runs on the main thread and may touch the
     * adapter. It ignores msg.what and redraws all visible rows.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mAdapter.notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Stops the ticks so no further messages reach the handler once the activity is
            // destroyed.
            timer.cancel();
        }
    }
}
