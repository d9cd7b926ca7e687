/*
 * Shows one experience-money loan, looked up by the id in the launching intent's "data" extra, and
 * lets the user submit an amount for it. init builds the views, sends the detail request and makes
 * pull-to-refresh repeat it. Each successful detail response replaces mData and calls updateView,
 * which fills the fields and, on its first call only, starts a one-second Timer. The timer thread
 * only posts message 1 to mHandler, so the status and countdown are recomputed from mData on the
 * handler's thread every tick. The invest click posts the loan id and amount, and on success
 * carries the amount and the returned earnings to ExperienceInvestSucceedActivity; onDestroy
 * cancels the timer.
 */
package com.rensafen.zhonghengbao.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.util.JsonUtil;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.util.MyToast;
import com.rensafen.zhonghengbao.util.NumberUtils;
import com.rensafen.zhonghengbao.util.TimeUtils;
import com.rensafen.zhonghengbao.volley.Request;
import com.rensafen.zhonghengbao.volley.Response;
import com.rensafen.zhonghengbao.volley.VolleyError;
import com.rensafen.zhonghengbao.volley.toolbox.StringRequest;
import com.rensafen.zhonghengbao.widget.CircleProgress;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体验标投资界面
 */
public class ExperienceInvestActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_rate;// 利率
    private TextView tv_loanTimeLimit;// 出借期限
    private TextView tv_loanTimeLimitUnit;// 出借期限单位
    private CircleProgress cp_progress;
    private TextView tv_status;// 标的状态
    private TextView tv_lastMoney;// 剩余可投金额
    private TextView tv_loanMoney;// 总投标金额
    private TextView tv_title;
    private TextView tv_time_title;
    private TextView tv_castTimeLimit;// 倒计时
    private TextView tv_money_experience;// 可用体验金额
    private EditText et_money;// 投资金额
    private TextView tv_money_earnings;// 预计收益
    private Button btn_auto_input;

    private Button btn_invest;

    /**
     * Endpoint paths passed to StringRequest: requestData posts the detail query to url and
     * requestData2 posts the investment to url2.
     */
    private String url = "app/rookieDetail";
    private String url2 = "app/rookieInvest";
    /**
     * Replaced as a whole by each successful detail response and read by updateView, the timer
     * handler and onClick; null until the first response arrives. All values are strings, so
     * statuses compare as text, e.g. "9".
     */
    private Map<String, String> mData = null;// 保存后台返回的标的详细信息
    private Timer mTimer = null;
    /**
     * Also acts as the started flag: updateView builds mTimer and mTask only while mTask is null,
     * so refreshes never stack a second timer.
     */
    private TimerTask mTask;
    private PtrClassicFrameLayout mPtrFrame;// 下拉刷新控件
    private TimerTask task;
    /**
     * Amount text captured at the invest click and kept until the invest response, which forwards
     * it as the "money" extra.
     */
    private String mMoney;

    @Override
    public void init() {
        baseSetTitle("投资体验标");
        setContentView(R.layout.zhb_activity_experience_invest);
        initView();
        // The same intent extra is read again on every pull-to-refresh, so each refresh queries
        // the same loan.
        Map<String, String> params = new HashMap<>();
        params.put("loanId", getIntent().getStringExtra("data"));
        requestData(params);
        // Shown after the request is queued; both detail response paths hide it.
        showProgressDialog(getString(R.string.toast_request_data));

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.store_house_ptr_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setDurationToCloseHeader(500);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                Map<String, String> params = new HashMap<>();
                params.put("loanId", getIntent().getStringExtra("data"));
                requestData(params);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may start only when the content cannot scroll further up, using the
                // library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        et_money.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two digits after the point. With "12.345" the length 6 minus 1
                // minus the point index 2 gives 3 digits, which is more than 2, so the text is
                // replaced with NumberUtils.getTwoNumber's result.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        et_money.setText(NumberUtils.getTwoNumber(s.toString()));
                        // setText does not keep the cursor at the end, so it is moved there
                        // explicitly to let typing continue.
                        et_money.setSelection(et_money.getText().length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 初始化view
     */
    private void initView() {
        tv_rate = (TextView) findViewById(R.id.tv_rate);
        tv_loanTimeLimit = (TextView) findViewById(R.id.tv_loanTimeLimit);
        tv_loanTimeLimitUnit = (TextView) findViewById(R.id.tv_loanTimeLimitUnit);
        cp_progress = (CircleProgress) findViewById(R.id.cp_progress);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_lastMoney = (TextView) findViewById(R.id.tv_lastMoney);
        tv_loanMoney = (TextView) findViewById(R.id.tv_loanMoney);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time_title = (TextView) findViewById(R.id.tv_time_title);
        tv_castTimeLimit = (TextView) findViewById(R.id.tv_castTimeLimit);
        tv_money_experience = (TextView) findViewById(R.id.tv_money_experience);
        et_money = (EditText) findViewById(R.id.et_money);
        tv_money_earnings = (TextView) findViewById(R.id.tv_money_earnings);
        btn_auto_input = (Button) findViewById(R.id.btn_invest);
        btn_invest = (Button) findViewById(R.id.btn_invest);
    }

    /**
     * 根据后台返回的数据更新view
     */
    private void updateView() {
        // An empty map means the server returned no loan. The toast is shown and the method
        // returns before starting the timer.
        if (mData.size() == 0) {
            MyToast.showLong(getContext(), "无效标");
            return;
        }
        // Any status other than "9" disables the invest button at once; the handler then
        // re-evaluates the button on every tick.
        if (!mData.get("loanStatus").equals("9")) {
            findViewById(R.id.btn_invest).setEnabled(false);
        }
        tv_rate.setText(NumberUtils.getTwoNumber(mData.get("yearRate")));
        tv_loanTimeLimit.setText(mData.get("loanTimeLimit"));
        // Unit "1" is shown as months; any other value is shown as days.
        tv_loanTimeLimitUnit.setText(mData.get("loanTimeLimitUnit").equals("1") ? "个月" : "天");
        // The formatted "schedules" text is parsed as a float, so a non-numeric value throws
        // NumberFormatException here.
        cp_progress.setProgress(Float.parseFloat(NumberUtils.getTwoNumber(mData.get("schedules"))));
        tv_lastMoney.setText(NumberUtils.getTwoNumber(mData.get("lastMoney")));
        tv_loanMoney.setText(NumberUtils.getTwoNumber(mData.get("loanMoney")));
        tv_title.setText(mData.get("title"));
        tv_money_experience.setText(NumberUtils.getTwoNumber(mData.get("expGold")) + "元");
        if (mTask == null) {
            mTimer = new Timer();
            mTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread, which touches no views. The message carries only
                    // what = 1, and the handler ignores it and recomputes everything from mData.
                    if (mData != null) {
                        Message message = new Message();
                        message.what = 1;
                        mHandler.sendMessage(message);
                    }
                }
            };
            // First tick without delay, then one every 1000 ms until onDestroy cancels the timer.
            mTimer.schedule(mTask, 0, 1000);
        }
    }

    // 每秒刷新一次标的状态和倒计时
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick starts from a reset state: button off, status label hidden at 18sp and
            // progress ring shown. Only status "9" with time left turns the button back on, and
            // most other statuses swap the ring for a label.
            findViewById(R.id.btn_invest).setEnabled(false);
            tv_status.setVisibility(View.GONE);
            tv_status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            cp_progress.setVisibility(View.VISIBLE);
            if (mData.size() == 0) {// a refresh found no loan: updateView said so
                return;
            }
            String[] time;
            switch (mData.get("loanStatus")) {
                case "2":
                    // getTime's first three entries are compared with "00"; when all three are
                    // zero, the opening time has been reached.
                    time = TimeUtils.getTime(mData.get("expectedDate"));
                    if (time[0].equals("00") && time[1].equals("00") && time[2].equals("00")) {
                        // At zero the local status is rewritten to "8", so later ticks take the
                        // "8" branch without a refresh; the next refresh replaces it with the
                        // server's value.
                        mData.put("loanStatus", "8");
                        tv_time_title.setText("开标倒计时");
                        tv_status.setVisibility(View.VISIBLE);
                        cp_progress.setVisibility(View.GONE);
                        tv_status.setText("自动投标中");
                        tv_status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_castTimeLimit.setText("00 : 00 : 00");
                    } else {
                        tv_time_title.setText("开标倒计时");
                        tv_castTimeLimit.setText(time[0] + " : " + time[1] + " : " + time[2]);
                    }
                    break;
                // Statuses 3 to 7 and 10 share one layout: ring hidden, label shown at 18sp and
                // countdown zeroed. Only the label text differs, and status "8" uses a smaller
                // 14sp label.
                case "3":
                    tv_status.setVisibility(View.VISIBLE);
                    cp_progress.setVisibility(View.GONE);
                    tv_status.setText("已满标");
                    tv_status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv_time_title.setText("投标剩余时间");
                    tv_castTimeLimit.setText("00 : 00 : 00");
                    break;
                case "4":
                    tv_status.setVisibility(View.VISIBLE);
                    cp_progress.setVisibility(View.GONE);
                    tv_status.setText("放款中");
                    tv_status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv_time_title.setText("投标剩余时间");
                    tv_castTimeLimit.setText("00 : 00 : 00");
                    break;
                case "5":
                    tv_status.setVisibility(View.VISIBLE);
                    cp_progress.setVisibility(View.GONE);
                    tv_status.setText("已抢光");
                    tv_status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv_time_title.setText("投标剩余时间");
                    tv_castTimeLimit.setText("00 : 00 : 00");
                    break;
                case "6":
                    tv_status.setVisibility(View.VISIBLE);
                    cp_progress.setVisibility(View.GONE);
                    tv_status.setText("已完成");
                    tv_status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv_time_title.setText("投标剩余时间");
                    tv_castTimeLimit.setText("00 : 00 : 00");
                    break;
                case "7":
                    tv_status.setVisibility(View.VISIBLE);
                    cp_progress.setVisibility(View.GONE);
                    tv_status.setText("已流标");
                    tv_status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv_time_title.setText("投标剩余时间");
                    tv_castTimeLimit.setText("00 : 00 : 00");
                    break;
                case "8":
                    tv_status.setVisibility(View.VISIBLE);
                    cp_progress.setVisibility(View.GONE);
                    tv_status.setText("自动投标中");
                    tv_status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_time_title.setText("投标剩余时间");
                    tv_castTimeLimit.setText("00 : 00 : 00");
                    break;
                case "9":
                    // For an open loan this counts down to castTimeLimit. For example,
                    // ["00","01","05"] shows "00 : 01 : 05" and enables the button, while all
                    // zeros shows the closed label at 16sp and leaves the button off.
                    time = TimeUtils.getTime(mData.get("castTimeLimit"));
                    if (time[0].equals("00") && time[1].equals("00") && time[2].equals("00")) {
                        tv_time_title.setText("投标剩余时间");
                        tv_status.setVisibility(View.VISIBLE);
                        cp_progress.setVisibility(View.GONE);
                        tv_status.setText("已截止");
                        tv_status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        tv_castTimeLimit.setText("00 : 00 : 00");
                        if (task != null) {
                            task.cancel();
                        }
                        findViewById(R.id.btn_invest).setEnabled(false);
                    } else {
                        tv_castTimeLimit.setText(time[0] + " : " + time[1] + " : " + time[2]);
                        tv_time_title.setText("投标剩余时间");
                        findViewById(R.id.btn_invest).setEnabled(true);
                    }
                    break;
                case "10":
                    tv_status.setVisibility(View.VISIBLE);
                    cp_progress.setVisibility(View.GONE);
                    tv_status.setText("已截止");
                    tv_status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv_time_title.setText("投标剩余时间");
                    tv_castTimeLimit.setText("00 : 00 : 00");
                    break;
                // An unknown status keeps the reset state from the top of the method: button off
                // and ring visible.
                default:
                    break;
            }
        }
    };

    /**
     * 获取标的数据
     */
    private void requestData(Map params) {
        // On a non-zero code, a JSON error or a network error, this shows a toast and finishes the
        // activity, so the screen never stays open without data.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.e(jsonObject.toString());
                        try {
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // Replaces the whole map, so fields absent from a refresh no
                                // longer appear.
                                mData = JsonUtil.toMap(jsonObject.getJSONObject("data"));
                                updateView();
                                // The success toast appears only when the response answers a pull,
                                // not for the first load.
                                if (mPtrFrame.isRefreshing()) {
                                    MyToast.showShort(getContext(), R.string.toast_refresh_success);
                                }
                            } else {
                                MyToast.showShort(getContext(), jsonObject.getString("msg"));
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MyToast.showShort(getContext(), R.string.toast_request_fail);
                            finish();
                        }
                        // Runs after both the success and the non-zero-code branches, so the
                        // refresh header always collapses and the dialog always hides.
                        mPtrFrame.refreshComplete();
                        hideProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        L.e(volleyError.toString() + "--");
                        MyToast.showShort(getContext(), R.string.toast_request_fail);
                        hideProgressDialog();
                        mPtrFrame.refreshComplete();
                        finish();
                    }
                });
        BaseApplication.mRequestQueue.add(stringRequest);
    }


    /**
     * 投资体验标
     */
    private void requestData2(Map params) {
        // Unlike the detail request, a failed investment leaves the screen open so the user can
        // try again.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url2, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.e(jsonObject.toString());
                        try {
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                Intent i = new Intent();
                                i.setClass(getContext(), ExperienceInvestSucceedActivity.class);
                                i.putExtra("money", mMoney);
                                // The earnings shown on the next screen are the response's "data"
                                // value read as a string.
                                i.putExtra("earnings", jsonObject.getString("data"));
                                startActivity(i);
                            } else {
                                MyToast.showShort(getContext(), jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            // A malformed response only prints the stack trace; the dialog is
                            // still hidden on the next line.
                            e.printStackTrace();
                        }
                        hideProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        L.e(volleyError.toString() + "--");
                        // The failure toast's wording depends on whether a pull-to-refresh is in
                        // progress.
                        if (mPtrFrame.isRefreshing()) {
                            MyToast.showShort(getContext(), getString(R.string.toast_refresh_fail));
                        } else {
                            MyToast.showShort(getContext(), getString(R.string.toast_request_fail));
                            hideProgressDialog();
                        }
                    }
                });
        BaseApplication.mRequestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_auto_input:
                // Fills the smaller of the available experience money and the remaining loan
                // amount. For example, expGold 500 and lastMoney 300 gives "300", and a tie gives
                // the expGold text. The raw strings are written, not the formatted values.
                double expGold = NumberUtils.checkIsNumber(mData.get("expGold"));
                double lastMoney = NumberUtils.checkIsNumber(mData.get("lastMoney"));
                et_money.setText(expGold > lastMoney ? mData.get("lastMoney") : mData.get("expGold"));
                et_money.setSelection(et_money.getText().length());
                break;
            case R.id.btn_invest:
                // Without a logged-in user, the click opens the login screen instead of investing.
                if (BaseApplication.getUserInfo() == null) {
                    intent.setClass(getContext(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    mMoney = et_money.getText().toString();
                    // The empty check comes first. A zero expGold then stops the submission, and a
                    // non-numeric expGold makes parseDouble throw.
                    if (mMoney.isEmpty()) {
                        MyToast.showShort(getContext(), "请输入体验金");
                        return;
                    }
                    if (Double.parseDouble(mData.get("expGold")) == 0) {
                        MyToast.showShort(getContext(), "您的体验金不足");
                        return;
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("loanId", getIntent().getStringExtra("data"));
                    params.put("money", mMoney);
                    requestData2(params);
                    showProgressDialog(getString(R.string.toast_request_data));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mTimer stays null if updateView never started it. Cancelling stops further ticks, so the
        // handler does not keep running after the screen is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
