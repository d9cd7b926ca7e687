/*
 * Shows one transfer listing fetched by its id and loanId, lets the user pull down to reload it,
 * and counts down to its close time. init builds the views, sends the POST request and installs a
 * pull-to-refresh handler that sends the same request again. onResponse fills mData and
 * mDataRecord and the labels, then starts a one-second Timer. Each tick posts a message to
 * mHandler, which reads the shared mData on the main thread to update the countdown or the buyer
 * line. Returning from the buy screen with RESULT_OK triggers a refresh, and onDestroy cancels the
 * timer.
 */
package com.rensafen.zhonghengbao.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.util.DateUtils;
import com.rensafen.zhonghengbao.util.JsonUtil;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.util.MyToast;
import com.rensafen.zhonghengbao.util.NumberUtils;
import com.rensafen.zhonghengbao.util.TimeUtils;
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferZoneDetailsActivity extends BaseActivity implements View.OnClickListener {

    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Relative path of the detail endpoint; every request posts id and loanId to it.
     */
    private String url = "app/loanRightInfo";
    private TextView tv_expectIncome;
    private TextView tv_loanTimeLimit;
    private TextView tv_loanTimeLimitUnit;
    private TextView tv_remainMoney;
    private TextView tv_status;
    private TextView tv_money;
    private TextView tv_rightsMoney;
    private TextView tv_title;
    private TextView tv_loan_type;
    private TextView tv_repayment;
    private TextView tv_closeDate;
    private TextView tv_overDays;
    private TextView tv_repayDate;
    /**
     * Fields of data.info from the last successful response, as string pairs. It is null until the
     * first response arrives, which onClick checks, and the handler rewrites its status entry to 3
     * when the countdown runs out.
     */
    private Map<String, String> mData;
    /**
     * Fields of data.record from the same response; the handler reads createDate and username from
     * it only while status is 2.
     */
    private Map<String, String> mDataRecord;
    /**
     * task and timer belong to the latest successful response: they are replaced on each one and
     * cancelled in onDestroy.
     */
    private TimerTask task;
    private Timer timer;

    @Override
    public void init() {
        baseSetTitle("转让详情");
        setContentView(R.layout.zhb_activity_transfer_zone_details);
        initView();

        // Both values come from the starting intent; the list screen puts id and loanId there for
        // the tapped row.
        Map<String, String> params = new HashMap<>();
        params.put("id", getIntent().getStringExtra("id"));
        params.put("loanId", getIntent().getStringExtra("loanId"));
        requestData(params);
        // The request is queued asynchronously, so the dialog shown here is still up before the
        // response. onResponse hides it, and so does the error path for a first load.
        showProgressDialog(getString(R.string.toast_request_data));

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.store_house_ptr_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // The refresh header closes over 500 ms once refreshComplete is called.
        mPtrFrame.setDurationToCloseHeader(500);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The refresh sends the same id and loanId as the first load, so it re-reads the
                // same listing.
                Map<String, String> params = new HashMap<>();
                params.put("id", getIntent().getStringExtra("id"));
                params.put("loanId", getIntent().getStringExtra("loanId"));
                requestData(params);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts a refresh when the content is scrolled to its top, as the
                // library's default check decides.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    private void initView() {
        tv_expectIncome = (TextView) findViewById(R.id.tv_expectIncome);
        tv_loanTimeLimit = (TextView) findViewById(R.id.tv_loanTimeLimit);
        tv_loanTimeLimitUnit = (TextView) findViewById(R.id.tv_loanTimeLimitUnit);
        tv_remainMoney = (TextView) findViewById(R.id.tv_remainMoney);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_rightsMoney = (TextView) findViewById(R.id.tv_rightsMoney);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_loan_type = (TextView) findViewById(R.id.tv_loan_type);
        tv_repayment = (TextView) findViewById(R.id.tv_repayment);
        tv_closeDate = (TextView) findViewById(R.id.tv_closeDate);
        tv_overDays = (TextView) findViewById(R.id.tv_overDays);
        tv_repayDate = (TextView) findViewById(R.id.tv_repayDate);
    }

    private void requestData(Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                // data, info and record must all be present. A missing key throws
                                // JSONException and skips every view update below.
                                mData = JsonUtil.toMap(response.getJSONObject("data").getJSONObject("info"));
                                mDataRecord = JsonUtil.toMap(response.getJSONObject("data").getJSONObject("record"));
                                // An empty info object marks the listing as invalid: a toast shows
                                // and the screen closes before any view or timer is touched.
                                if (mData.size() == 0) {
                                    MyToast.showLong(getContext(), "无效标");
                                    finish();
                                    return;
                                }

                                tv_expectIncome.setText(NumberUtils.getTwoNumber(mData.get("expectIncome")));
                                tv_loanTimeLimit.setText(mData.get("reminTime"));
                                // Unit code 1 shows months and any other value shows days; the key
                                // must be present for equals to run.
                                tv_loanTimeLimitUnit.setText(mData.get("loanTimeLimitUnit").equals("1") ? "个月" : "天");

                                tv_remainMoney.setText(NumberUtils.getTwoNumber(mData.get("remainMoney")));

                                // Status 1 (in transfer) enables the buy button, while 2
                                // (transferred) and 3 (revoked) disable it. Other values leave the
                                // button and label as they were.
                                switch (mData.get("status")) {
                                    case "1":
                                        findViewById(R.id.btn_buy).setEnabled(true);
                                        tv_status.setText("转让中");
                                        break;
                                    case "2":
                                        findViewById(R.id.btn_buy).setEnabled(false);
                                        tv_status.setText("已转让");
                                        break;
                                    case "3":
                                        findViewById(R.id.btn_buy).setEnabled(false);
                                        tv_status.setText("已撤销");
                                        break;
                                }

                                tv_money.setText(NumberUtils.getTwoNumber(mData.get("money")));
                                tv_rightsMoney.setText(NumberUtils.getTwoNumber(mData.get("rightsMoney")));
                                tv_title.setText(mData.get("title"));

                                // Loan type codes 31, 32 and 33 map to their labels; other codes
                                // leave the label unchanged.
                                switch (mData.get("loanType")) {
                                    case "31":
                                        tv_loan_type.setText("担保标");
                                        break;
                                    case "32":
                                        tv_loan_type.setText("抵押标");
                                        break;
                                    case "33":
                                        tv_loan_type.setText("资产宝");
                                        break;
                                }

                                // Repayment codes 1 to 4 map to the four repayment method labels;
                                // other codes leave the label unchanged.
                                switch (mData.get("repayment")) {
                                    case "1":
                                        tv_repayment.setText("先息后本");
                                        break;
                                    case "2":
                                        tv_repayment.setText("等额本息");
                                        break;
                                    case "3":
                                        tv_repayment.setText("到期还本息");
                                        break;
                                    case "4":
                                        tv_repayment.setText("月息季本");
                                        break;
                                }

                                // Each successful response schedules a new timer in place of
                                // the one an earlier response started.
                                if (timer != null) {
                                    timer.cancel();
                                }
                                timer = new Timer();
                                task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        Message message = new Message();
                                        message.what = 1;
                                        // The task runs on the timer's own thread, so it only
                                        // posts a message. mHandler does the view work on the main
                                        // thread.
                                        mHandler.sendMessage(message);
                                    }
                                };
                                // A delay of 0 makes the first tick run at once, so the countdown
                                // or buyer line appears without a one-second gap. Ticks then
                                // repeat every 1000 ms.
                                timer.schedule(task, 0, 1000);

                                // Any overDays value other than 0 shows the overdue label.
                                tv_overDays.setText(mData.get("overDays").equals("0") ? "未发生过逾期" : "逾期");
                                tv_repayDate.setText(mData.get("repayDate"));

                                // The success toast is shown only for a pull-to-refresh. The first
                                // load relies on the progress dialog instead.
                                if (mPtrFrame.isRefreshing()) {
                                    MyToast.showShort(getContext(), getString(R.string.toast_refresh_success));
                                }
                            }

                            // Reached for code 0 and for any other code. A nonzero code updates
                            // nothing and shows no message; it only ends the refresh and the
                            // dialog.
                            mPtrFrame.refreshComplete();
                            hideProgressDialog();

                        } catch (JSONException e) {
                            L.e(e.getMessage());
                            e.printStackTrace();
                            // On a parse failure the refresh indicator is still closed; the call
                            // after the catch hides the dialog.
                            mPtrFrame.refreshComplete();
                        }
                        // Runs after both the try and the catch, so the dialog is hidden even when
                        // parsing throws.
                        hideProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.e(error.toString());
                // A failed pull keeps the data already shown. A failed first load has nothing to
                // show, so the screen closes.
                if (mPtrFrame.isRefreshing()) {
                    MyToast.showShort(getContext(), getString(R.string.toast_refresh_fail));
                    mPtrFrame.refreshComplete();
                } else {
                    MyToast.showShort(getContext(), getString(R.string.toast_request_fail));
                    hideProgressDialog();

                    finish();
                }
            }
        });
        BaseApplication.mRequestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_more_details:
                if (mData == null) {// nothing loaded yet
                    break;
                }
                intent.setClass(this, ProjectDetailsActivity.class);
                // The project details screen receives the loan id under the key data.
                intent.putExtra("data", mData.get("loanId"));
                startActivity(intent);
                break;
            case R.id.btn_buy:
                if (mData == null) {// nothing loaded yet
                    break;
                }
                // Without a logged-in user, the buy button opens the login screen and passes no
                // listing data.
                if (BaseApplication.getUserInfo() == null) {
                    intent.setClass(getContext(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(this, TransferZoneBuyActivity.class);
                    // The buy screen gets the transfer id, its money, expectIncome as rate and
                    // rightsMoney as worth.
                    intent.putExtra("data", mData.get("id"));
                    intent.putExtra("money", mData.get("money"));
                    intent.putExtra("rate", mData.get("expectIncome"));
                    intent.putExtra("worth", mData.get("rightsMoney"));
                    // Request code 1; onActivityResult refreshes on RESULT_OK without checking the
                    // code.
                    startActivityForResult(intent, 1);
                }
                break;
        }
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so messages run on
     * the main thread's looper. The what value is not checked, so every message counts as a tick.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick switches on the current status, which the tick itself can change from 1 to
            // 3.
            switch (mData.get("status")) {
                case "1":
                    String[] times = TimeUtils.getTime(mData.get("closeDate"));//距离结束剩余的时间
                    // When all three parts read 00, the listing is shown as revoked. Buy is
                    // disabled and status becomes 3 in mData, so later messages take the default
                    // branch. The task is cancelled so it posts no more ticks.
                    if (times[0].equals("00") && times[1].equals("00") && times[2].equals("00")) {
                        findViewById(R.id.btn_buy).setEnabled(false);
                        tv_closeDate.setText("-- : -- : -- ");
                        tv_status.setText("已撤销");
                        mData.put("status", "3");
                        task.cancel();
                    }
                    tv_closeDate.setText(times[0] + " : " + times[1] + " : " + times[2]);
                    break;
                case "2":
                    // For a transferred listing, the close-date line shows the record's creation
                    // date and the title line names the buyer in masked form.
                    tv_closeDate.setText(DateUtils.getLongDate(mDataRecord.get("createDate")));
                    String username = mDataRecord.get("username");

                    // Matches 11-digit strings that start with 1 followed by 3, 4, 5, 7 or 8. For
                    // example, 13800001234 becomes 138****1234, which keeps the first three and
                    // last four digits.
                    Pattern p = Pattern.compile("^[1][34578][0-9]{9}$");
                    Matcher m = p.matcher(username);
                    // Any username that does not match shows only its first character followed by
                    // six asterisks.
                    if (m.matches()) {
                        ((TextView) findViewById(R.id.tv_time_title)).setText("购买人：" + username.substring(0, 3) + "****" + username.substring(7));
                    } else {
                        ((TextView) findViewById(R.id.tv_time_title)).setText("购买人：" + username.charAt(0) + "******");
                    }

                    break;
                default:
                    // Status 3, or any other value, shows a blank countdown.
                    tv_closeDate.setText("-- : -- : -- ");
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK calls autoRefresh, which runs onRefreshBegin and so reloads the listing.
        if (resultCode == RESULT_OK) {
            mPtrFrame.autoRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so it runs no further ticks once the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }
}
