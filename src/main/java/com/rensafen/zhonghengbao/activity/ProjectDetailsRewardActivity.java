/*
 * Shows one loan project's details, fetched by the id passed in the "data" intent extra, and keeps
 * a per-second status and countdown display current. init builds the views, then calls requestData
 * once behind a progress dialog and again on each pull-to-refresh. Each successful response
 * replaces mData, fills the views, rebuilds the cash-back and rate-bonus tier lists and, if no
 * countdown is running, starts a Timer whose task posts a message every 1000 ms to mHandler.
 * mHandler reads mData on the main thread to choose the status label, countdown text and whether
 * investing is allowed. When castPassword is non-empty, a non-cancelable six-character input
 * dialog can block the page until the typed text matches it, and onDestroy cancels the timer.
 */
package com.rensafen.zhonghengbao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.util.DensityUtils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener: onClick dispatches on the view id for the invest button, the two
 * tier toggles and the more-details row.
 */
public class ProjectDetailsRewardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Relative endpoint posted by requestData with the loanId parameter; the queue it is added to
     * decides the full address.
     */
    private String url = "app/borrowDetail";

    private CircleProgress cp_progress;
    private TextView tv_status;
    private TextView tv_rate;
    private TextView tv_loanTimeLimit;
    private TextView tv_loanTimeLimitUnit;
    private TextView tv_lastMoney;
    private TextView tv_loanMoney;
    private TextView tv_extendRate;
    private TextView tv_title;
    private TextView tv_loan_type;
    private TextView tv_repayment;
    private TextView tv_time_title;
    private TextView tv_castTimeLimit;
    private TextView tv_desc;
    private Button btn_interest;
    private LinearLayout ll_interest;
    private LinearLayout ll_interest_content;
    private Button btn_award;
    private LinearLayout ll_award;
    private LinearLayout ll_award_content;
    private LinearLayout ll_danbao;

    /**
     * The response's data.borrow object as a string map; null until the first successful response,
     * replaced whole on every refresh, and read by mHandler, the password dialog and onClick.
     */
    private Map<String, String> mData;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Kept so the text watcher inside the dialog can dismiss the dialog once the typed text
     * matches.
     */
    private AlertDialog mDialog = null;
    /**
     * Starts true; the dialog's key listener sets it false on any ACTION_DOWN it receives, and
     * only after that does a back-key ACTION_UP finish the activity.
     */
    boolean inputIsShow = true;
    /**
     * mTask being non-null means a countdown is running; requestData builds a new Timer and task
     * only while mTask is null, and mHandler clears mTask after cancelling when bidding time ends.
     */
    private Timer mTimer = null;
    private TimerTask mTask = null;

    @Override
    public void init() {
        baseSetTitle("项目详情");
        setContentView(R.layout.zhb_activity_project_details);

        initView();

        Map<String, String> params = new HashMap<>();
        params.put("loanId", getIntent().getStringExtra("data"));
        // The progress dialog is shown after queuing; the response is handled later and hides it
        // again.
        requestData(params);
        showProgressDialog(getString(R.string.toast_request_data));

        // The response callbacks call mPtrFrame.isRefreshing() to tell a pull refresh from the
        // first load, so this field must be set before any response is handled.
        mPtrFrame = (PtrClassicFrameLayout) this.findViewById(R.id.store_house_ptr_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // After refreshComplete the header takes 500 ms to close.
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
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    /**
     * Caches the views updated from the response; btn_invest and the tier title rows are looked up
     * again at each use instead.
     */
    private void initView() {
        tv_rate = (TextView) findViewById(R.id.tv_rate);
        tv_loanTimeLimit = (TextView) findViewById(R.id.tv_loanTimeLimit);
        tv_loanTimeLimitUnit = (TextView) findViewById(R.id.tv_loanTimeLimitUnit);

        cp_progress = (CircleProgress) findViewById(R.id.cp_progress);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_lastMoney = (TextView) findViewById(R.id.tv_lastMoney);
        tv_loanMoney = (TextView) findViewById(R.id.tv_loanMoney);
        tv_extendRate = (TextView) findViewById(R.id.tv_extendRate);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_loan_type = (TextView) findViewById(R.id.tv_loan_type);
        tv_repayment = (TextView) findViewById(R.id.tv_repayment);
        tv_time_title = (TextView) findViewById(R.id.tv_time_title);
        tv_castTimeLimit = (TextView) findViewById(R.id.tv_castTimeLimit);
        ll_danbao = (LinearLayout) findViewById(R.id.ll_danbao);
        ll_interest = (LinearLayout) findViewById(R.id.ll_interest);
        ll_interest_content = (LinearLayout) findViewById(R.id.ll_interest_content);
        btn_interest = (Button) findViewById(R.id.btn_interest);
        ll_award = (LinearLayout) findViewById(R.id.ll_award);
        ll_award_content = (LinearLayout) findViewById(R.id.ll_award_content);
        btn_award = (Button) findViewById(R.id.btn_award);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
    }

    /**
     * Built during activity construction on the main thread, so handleMessage runs there even
     * though the Timer thread sends the messages; msg.what is not read.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick resets to invest disabled, status hidden and ring shown; only case "9"
            // with time left enables investing again, and a status with no case keeps this reset
            // state.
            findViewById(R.id.btn_invest).setEnabled(false);
            tv_status.setVisibility(View.GONE);
            tv_status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            cp_progress.setVisibility(View.VISIBLE);
            String[] times;
            switch (mData.get("loanStatus")) {
                case "2":// 预发布
                    // TimeUtils.getTime yields at least three parts; all three equal to "00" means
                    // the countdown to opening is over, otherwise they are joined, e.g.
                    // {"01","05","09"} gives "01 : 05 : 09".
                    times = TimeUtils.getTime(mData.get("expectedDate"));
                    if (times[0].equals("00") && times[1].equals("00") && times[2].equals("00")) {
                        // Rewrites the status locally so later ticks take case "8" and show the
                        // remaining-time title; the next successful response replaces mData and so
                        // overrides this.
                        mData.put("loanStatus", "8");
                        tv_time_title.setText("开标倒计时");
                        tv_status.setVisibility(View.VISIBLE);
                        cp_progress.setVisibility(View.GONE);
                        tv_status.setText("自动投标中");
                        tv_status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_castTimeLimit.setText("00 : 00 : 00");
                    } else {
                        tv_time_title.setText("开标倒计时");
                        tv_castTimeLimit.setText(times[0] + " : " + times[1] + " : " + times[2]);
                    }
                    break;
                // Statuses "3" to "7" and "10" differ only in the label text: the ring is hidden,
                // the countdown reads zero and investing stays disabled from the reset above.
                case "3":// 满标
                    tv_status.setVisibility(View.VISIBLE);
                    cp_progress.setVisibility(View.GONE);
                    tv_status.setText("已满标");
                    tv_status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv_time_title.setText("投标剩余时间");
                    tv_castTimeLimit.setText("00 : 00 : 00");
                    break;
                case "4":// 放款中
                    tv_status.setVisibility(View.VISIBLE);
                    cp_progress.setVisibility(View.GONE);
                    tv_status.setText("放款中");
                    tv_status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv_time_title.setText("投标剩余时间");
                    tv_castTimeLimit.setText("00 : 00 : 00");
                    break;
                case "5":// 已抢光
                    tv_status.setVisibility(View.VISIBLE);
                    cp_progress.setVisibility(View.GONE);
                    tv_status.setText("已抢光");
                    tv_status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv_time_title.setText("投标剩余时间");
                    tv_castTimeLimit.setText("00 : 00 : 00");
                    break;
                case "6":// 已完成
                    tv_status.setVisibility(View.VISIBLE);
                    cp_progress.setVisibility(View.GONE);
                    tv_status.setText("已完成");
                    tv_status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv_time_title.setText("投标剩余时间");
                    tv_castTimeLimit.setText("00 : 00 : 00");
                    break;
                case "7":// 已流标
                    tv_status.setVisibility(View.VISIBLE);
                    cp_progress.setVisibility(View.GONE);
                    tv_status.setText("已流标");
                    tv_status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv_time_title.setText("投标剩余时间");
                    tv_castTimeLimit.setText("00 : 00 : 00");
                    break;
                case "8":// 自动投标中
                    tv_status.setVisibility(View.VISIBLE);
                    cp_progress.setVisibility(View.GONE);
                    tv_status.setText("自动投标中");
                    // This label uses 14 sp where the other final states use 18 sp.
                    tv_status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_time_title.setText("投标剩余时间");
                    tv_castTimeLimit.setText("00 : 00 : 00");
                    break;
                case "9":// 投标中
                    // Bidding counts down from castTimeLimit; reaching zero ends bidding on the
                    // client without asking the server.
                    times = TimeUtils.getTime(mData.get("castTimeLimit"));
                    if (times[0].equals("00") && times[1].equals("00") && times[2].equals("00")) {
                        tv_time_title.setText("投标剩余时间");
                        tv_status.setVisibility(View.VISIBLE);
                        cp_progress.setVisibility(View.GONE);
                        tv_status.setText("已截止");
                        tv_status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        tv_castTimeLimit.setText("00 : 00 : 00");
                        // Stops the per-second messages so this state stays on screen; a cancelled
                        // java.util.Timer cannot schedule again, so requestData builds a new one.
                        mTimer.cancel();
                        mTask = null;// a refresh may start the countdown again
                        findViewById(R.id.btn_invest).setEnabled(false);
                    } else {
                        tv_castTimeLimit.setText(times[0] + " : " + times[1] + " : " + times[2]);
                        tv_time_title.setText("投标剩余时间");
                        // The only place the invest button is enabled, so it is re-enabled each
                        // second while time remains.
                        findViewById(R.id.btn_invest).setEnabled(true);
                    }
                    break;
                case "10":// 已截止
                    tv_status.setVisibility(View.VISIBLE);
                    cp_progress.setVisibility(View.GONE);
                    tv_status.setText("已截止");
                    tv_status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv_time_title.setText("投标剩余时间");
                    tv_castTimeLimit.setText("00 : 00 : 00");
                    break;
            }
        }
    };

    /**
     * Posts params to url and handles the reply on the listener: code 0 fills the page from
     * data.borrow, data.investMoneyList and data.investRateList, any other code just ends the
     * refresh and hides the dialog without a message.
     */
    private void requestData(Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                JSONObject json = response.getJSONObject("data");
                                // An empty borrow object means the loan is invalid: the page shows
                                // a toast and closes, and the return skips everything below.
                                mData = JsonUtil.toMap(json.getJSONObject("borrow"));
                                if (mData.size() == 0) {
                                    MyToast.showLong(getContext(), "无效标");
                                    finish();
                                    return;
                                }
                                tv_rate.setText(NumberUtils.getTwoNumber(mData.get("yearRate")));
                                // A zero extra rate hides its label; otherwise e.g. "1.5" is shown
                                // as "+", then the NumberUtils.getTwoNumber text, then "%".
                                if (Double.parseDouble(mData.get("extendRate")) == 0) {
                                    tv_extendRate.setVisibility(View.GONE);
                                } else {
                                    tv_extendRate.setText("+" + NumberUtils.getTwoNumber(mData.get("extendRate")) + "%");
                                }
                                tv_loanTimeLimit.setText(mData.get("loanTimeLimit"));
                                // "1" means months; any other value is shown as days.
                                tv_loanTimeLimitUnit.setText(mData.get("loanTimeLimitUnit").equals("1") ? "个月" : "天");
                                // The progress value passes through the same two-number
                                // formatting, then is parsed back to a float for the ring.
                                cp_progress.setProgress(Float.parseFloat(NumberUtils.getTwoNumber(mData.get("schedules"))));
                                tv_lastMoney.setText(NumberUtils.getTwoNumber(mData.get("lastMoney")));
                                tv_loanMoney.setText(NumberUtils.getTwoNumber(mData.get("loanMoney")));
                                tv_title.setText(mData.get("title"));
                                // Codes other than the three listed leave the label as it was.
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
                                // A zero amount hides the cash-back button; a non-zero one may
                                // still be relabelled below when investMoneyList has entries.
                                if (Double.parseDouble(mData.get("interest")) == 0) {
                                    btn_interest.setVisibility(View.GONE);
                                } else {
                                    btn_interest.setVisibility(View.VISIBLE);
                                    btn_interest.setText("返现金额：" + mData.get("interest") + "元");
                                }

                                // Only one countdown runs: a refresh that finds mTask set reuses
                                // it, and the new mData is picked up by the next tick.
                                if (mTask == null) {
                                    mTimer = new Timer();
                                    mTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            if (mData != null) {
                                                Message message = new Message();
                                                message.what = 1;
                                                mHandler.sendMessage(message);
                                            }
                                        }
                                    };
                                    // Zero delay gives the first tick at once, then one every 1000
                                    // ms.
                                    mTimer.schedule(mTask, 0, 1000);
                                }
                                // Cash-back tiers: the first entry's type decides for every row
                                // whether amounts are percent ("4") or yuan, and the button shows
                                // the first and last interest as a range, e.g. 0.5 and 1.2 give
                                // "0.5%-1.2%".
                                JSONArray jsonArray = response.getJSONObject("data").getJSONArray("investMoneyList");
                                if (jsonArray.length() != 0) {
                                    ll_interest.setVisibility(View.VISIBLE);
                                    // Cleared first so a refresh replaces the rows instead of
                                    // adding a second copy.
                                    ll_interest_content.removeAllViews();
                                    if (jsonArray.getJSONObject(0).getString("type").equals("4")) {
                                        btn_interest.setText("返现奖励：" + jsonArray.getJSONObject(0).getString("interest") + "%-" + jsonArray.getJSONObject(jsonArray.length() - 1).getString("interest") + "%");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // Inflated with no parent and given a 28 dp minimum
                                            // height, converted to pixels for this screen.
                                            View view = LayoutInflater.from(getContext()).inflate(R.layout.zhb_inflate_award_item, null);
                                            view.setMinimumHeight(DensityUtils.dp2px(getContext(), 28));
                                            TextView text1 = (TextView) view.findViewById(R.id.text1);
                                            TextView text2 = (TextView) view.findViewById(R.id.text2);

                                            // Row label is dd, a dash, then xd; an xd of "0" marks
                                            // an open top tier, so dd "10000" reads "10000-及以上".
                                            text1.setText(jsonArray.getJSONObject(i).getString("dd") + "-" + (jsonArray.getJSONObject(i).getString("xd").equals("0") ? "及以上" : jsonArray.getJSONObject(i).getString("xd")));
                                            text2.setText("返现" + jsonArray.getJSONObject(i).getString("interest") + "%");

                                            ll_interest_content.addView(view);
                                        }
                                    } else {
                                        btn_interest.setText("返现奖励：" + jsonArray.getJSONObject(0).getString("interest") + "元-" + jsonArray.getJSONObject(jsonArray.length() - 1).getString("interest") + "元");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            View view = LayoutInflater.from(getContext()).inflate(R.layout.zhb_inflate_award_item, null);
                                            view.setMinimumHeight(DensityUtils.dp2px(getContext(), 28));
                                            TextView text1 = (TextView) view.findViewById(R.id.text1);
                                            TextView text2 = (TextView) view.findViewById(R.id.text2);
                                            text1.setText(jsonArray.getJSONObject(i).getString("dd") + "-" + (jsonArray.getJSONObject(i).getString("xd").equals("0") ? "及以上" : jsonArray.getJSONObject(i).getString("xd")));
                                            text2.setText("返现" + jsonArray.getJSONObject(i).getString("interest") + "元");

                                            ll_interest_content.addView(view);
                                        }
                                    }
                                } else {
                                    ll_interest.setVisibility(View.GONE);
                                }
                                // Rate-bonus tiers reuse the same variable; rows are always
                                // percent and 36 dp tall, and the button again shows first-to-last
                                // as a range.
                                jsonArray = response.getJSONObject("data").getJSONArray("investRateList");
                                if (jsonArray.length() != 0) {
                                    ll_award.setVisibility(View.VISIBLE);
                                    ll_award_content.removeAllViews();
                                    btn_award.setText("加息奖励：" + jsonArray.getJSONObject(0).getString("interest") + "%-" + jsonArray.getJSONObject(jsonArray.length() - 1).getString("interest") + "%");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        View view = LayoutInflater.from(getContext()).inflate(R.layout.zhb_inflate_award_item, null);
                                        view.setMinimumHeight(DensityUtils.dp2px(getContext(), 36));
                                        TextView text1 = (TextView) view.findViewById(R.id.text1);
                                        TextView text2 = (TextView) view.findViewById(R.id.text2);

                                        text1.setText(jsonArray.getJSONObject(i).getString("dd") + "-" + (jsonArray.getJSONObject(i).getString("xd").equals("0") ? "及以上" : jsonArray.getJSONObject(i).getString("xd")));
                                        text2.setText("加息" + jsonArray.getJSONObject(i).getString("interest") + "%");

                                        ll_award_content.addView(view);
                                    }
                                } else {
                                    ll_award.setVisibility(View.GONE);
                                }
                                // The guarantee block replaces the description only when neither
                                // tier section is shown.
                                if (ll_interest.getVisibility() == View.GONE && ll_award.getVisibility() == View.GONE) {
                                    ll_danbao.setVisibility(View.VISIBLE);
                                    tv_desc.setVisibility(View.GONE);
                                } else {
                                    ll_danbao.setVisibility(View.GONE);
                                    tv_desc.setVisibility(View.VISIBLE);
                                }
                                // Still true here because refreshComplete is called later, so the
                                // success toast appears only after a pull.
                                if (mPtrFrame.isRefreshing()) {
                                    MyToast.showShort(getContext(), getString(R.string.toast_refresh_success));
                                }
                                // Callers can suppress the dialog with this extra; it defaults to
                                // showing it.
                                boolean isShowPassword = getIntent().getBooleanExtra("isShowPassword", true);
                                // The dialog appears only for a protected loan, only on a non-pull
                                // load, and only if the extra allows it, so refreshing the page
                                // never asks again.
                                if (!mData.get("castPassword").equals("") && !mPtrFrame.isRefreshing() && isShowPassword) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                    View view = LayoutInflater.from(getContext()).inflate(R.layout.zhb_dialog_input_password, null);
                                    final TextView tv_password1 = (TextView) view.findViewById(R.id.tv_password1);
                                    final TextView tv_password2 = (TextView) view.findViewById(R.id.tv_password2);
                                    final TextView tv_password3 = (TextView) view.findViewById(R.id.tv_password3);
                                    final TextView tv_password4 = (TextView) view.findViewById(R.id.tv_password4);
                                    final TextView tv_password5 = (TextView) view.findViewById(R.id.tv_password5);
                                    final TextView tv_password6 = (TextView) view.findViewById(R.id.tv_password6);
                                    final EditText et_password = (EditText) view.findViewById(R.id.et_password);
                                    final TextView tv_error = (TextView) view.findViewById(R.id.tv_error);

                                    View ibtn_close = view.findViewById(R.id.ibtn_close);
                                    ibtn_close.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Closing the dialog leaves the whole page, since
                                            // setCancelable(false) below keeps it from being
                                            // dismissed any other way without the right text.
                                            finish();
                                        }
                                    });

                                    // Mirrors the input length onto six masked boxes, so lengths 0
                                    // to 6 fill that many dots; longer input matches no case and
                                    // changes nothing.
                                    et_password.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                            // Any edit hides the error, so after a wrong entry the
                                            // user deletes a character and types again.
                                            tv_error.setVisibility(View.INVISIBLE);
                                            switch (s.length()) {
                                                case 0:
                                                    tv_password1.setText("");
                                                    tv_password2.setText("");
                                                    tv_password3.setText("");
                                                    tv_password4.setText("");
                                                    tv_password5.setText("");
                                                    tv_password6.setText("");
                                                    break;
                                                case 1:
                                                    tv_password1.setText("●");
                                                    tv_password2.setText("");
                                                    tv_password3.setText("");
                                                    tv_password4.setText("");
                                                    tv_password5.setText("");
                                                    tv_password6.setText("");
                                                    break;
                                                case 2:
                                                    tv_password1.setText("●");
                                                    tv_password2.setText("●");
                                                    tv_password3.setText("");
                                                    tv_password4.setText("");
                                                    tv_password5.setText("");
                                                    tv_password6.setText("");
                                                    break;
                                                case 3:
                                                    tv_password1.setText("●");
                                                    tv_password2.setText("●");
                                                    tv_password3.setText("●");
                                                    tv_password4.setText("");
                                                    tv_password5.setText("");
                                                    tv_password6.setText("");
                                                    break;
                                                case 4:
                                                    tv_password1.setText("●");
                                                    tv_password2.setText("●");
                                                    tv_password3.setText("●");
                                                    tv_password4.setText("●");
                                                    tv_password5.setText("");
                                                    tv_password6.setText("");
                                                    break;
                                                case 5:
                                                    tv_password1.setText("●");
                                                    tv_password2.setText("●");
                                                    tv_password3.setText("●");
                                                    tv_password4.setText("●");
                                                    tv_password5.setText("●");
                                                    tv_password6.setText("");
                                                    break;
                                                case 6:
                                                    tv_password1.setText("●");
                                                    tv_password2.setText("●");
                                                    tv_password3.setText("●");
                                                    tv_password4.setText("●");
                                                    tv_password5.setText("●");
                                                    tv_password6.setText("●");
                                                    // Checked only when the sixth character arrives: an
                                                    // exact match dismisses the dialog and reveals the
                                                    // page, a mismatch shakes the error text in.
                                                    if (mData.get("castPassword").equals(et_password.getText().toString())) {
                                                        mDialog.dismiss();
                                                    } else {
                                                        Animation mShakeAnim = AnimationUtils.loadAnimation(getContext(), R.anim.shake_x);
                                                        tv_error.setVisibility(View.VISIBLE);
                                                        tv_error.startAnimation(mShakeAnim);
                                                    }
                                                    break;
                                            }
                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {

                                        }
                                    });
                                    // Returns false so the dialog still handles every key as
                                    // usual; the listener only watches for the back key.
                                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            switch (event.getAction()) {
                                                case KeyEvent.ACTION_UP:
                                                    // Finishes only on back-key release after an earlier
                                                    // ACTION_DOWN reached this listener.
                                                    if (keyCode == KeyEvent.KEYCODE_BACK && !inputIsShow) {
                                                        finish();
                                                    }
                                                    break;
                                                case KeyEvent.ACTION_DOWN:
                                                    L.e("ACTION_DOWN" + keyCode);
                                                    inputIsShow = false;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            return false;
                                        }
                                    });
                                    builder.setView(view);
                                    builder.setCancelable(false);
                                    // show() returns the created dialog, which the text watcher
                                    // needs in mDialog to dismiss it.
                                    mDialog = builder.show();
                                }
                            }
                            // Ends the pull header; it does nothing visible when no pull refresh
                            // was running.
                            mPtrFrame.refreshComplete();
                            hideProgressDialog();
                        } catch (JSONException e) {
                            // A missing or mistyped key in the reply lands here: the error is
                            // logged, the refresh ended and, below, the dialog hidden, leaving the
                            // previous content.
                            L.e(e.getMessage());
                            e.printStackTrace();
                            mPtrFrame.refreshComplete();
                        }
                        // Runs after both the normal path and the JSON error path, but not after
                        // the early return for an invalid loan.
                        hideProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.e(error.toString());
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
        // Uses the application-wide request queue; the listeners above run when the reply arrives.
        BaseApplication.mRequestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_invest:
                // Without a logged-in user the tap opens login; otherwise it opens the invest page
                // with the same loan id and the title from mData.
                if (BaseApplication.getUserInfo() == null) {
                    intent.setClass(getContext(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(this, ProjectInvestActivity.class);
                    intent.putExtra("data", getIntent().getStringExtra("data"));
                    intent.putExtra("title", mData.get("title"));
                    startActivity(intent);
                }
                break;
            case R.id.btn_interest:
                // Shows or hides a tier list together with its title row, using the list's current
                // visibility as the state.
                if (ll_interest_content.getVisibility() == View.VISIBLE) {
                    findViewById(R.id.ll_interest_title).setVisibility(View.GONE);
                    ll_interest_content.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.ll_interest_title).setVisibility(View.VISIBLE);
                    ll_interest_content.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_award:
                if (ll_award_content.getVisibility() == View.VISIBLE) {
                    findViewById(R.id.ll_award_title).setVisibility(View.GONE);
                    ll_award_content.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.ll_award_title).setVisibility(View.VISIBLE);
                    ll_award_content.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_more_details:
                // Opens the fuller details page for the same loan id.
                intent.setClass(this, ProjectDetailsInfoActivity.class);
                intent.putExtra("data", getIntent().getStringExtra("data"));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mTimer stays null until a successful response starts it; cancelling stops messages to
        // mHandler after the page is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
