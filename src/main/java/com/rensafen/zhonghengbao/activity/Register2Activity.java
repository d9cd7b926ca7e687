/*
 * Drives the second registration step: it shows where the SMS code went, runs a 30-second resend
 * countdown, and submits the password once the typed code matches the expected one. A
 * java.util.Timer fires each second off the main thread and posts message 1 to handler, which
 * updates btn_reSend and stops the timer at zero, while runnable separately animates the button's
 * waiting dots every 500 ms. The expected code starts as the "code" intent extra and is replaced
 * by each successful resend. A successful register response fills a new UserInfoModel in
 * BaseApplication, saves the login keys to preferences and opens Register3Activity.
 */
package com.rensafen.zhonghengbao.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.model.Constants;
import com.rensafen.zhonghengbao.model.UserInfoModel;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.util.MyToast;
import com.rensafen.zhonghengbao.util.PreferencesUtils;
import com.rensafen.zhonghengbao.volley.Request;
import com.rensafen.zhonghengbao.volley.Response;
import com.rensafen.zhonghengbao.volley.VolleyError;
import com.rensafen.zhonghengbao.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Register2Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Phone number from the "mobile" extra; it needs at least 11 characters because init masks it
     * with fixed substring indices.
     */
    private String mPhone;
    /**
     * Expected verification code that onClick compares the typed code with; if the "code" extra is
     * absent it is null and no typed code matches until a resend succeeds.
     */
    private String mCode;

    private EditText et_verification_code;
    private EditText et_password;
    private EditText et_password2;
    private EditText et_recommendName;

    private Button btn_reSend;

    private TextView tv_explain;

    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Relative endpoint paths handed to StringRequest: url asks for a new code, url2 registers.
     */
    private String url = "app/sendPhoneCode";
    private String url2 = "app/register";
    /**
     * Seconds left on the resend countdown; handler shows it and then decrements it, and stopTimer
     * sets it back to 30.
     */
    private int time = 30;

    /**
     * Reposts itself every 500 ms and cycles the button through one, two and three dots; once
     * handler has put the countdown text on the button no case matches, so it keeps running with
     * no visible effect until removeCallbacks stops it in stopTimer, a failed resend or onDestroy.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 500);
            btn_reSend.setEnabled(false);
            switch (btn_reSend.getText().toString()) {
                case "请稍候.":
                    btn_reSend.setText("请稍候..");
                    break;
                case "请稍候..":
                    btn_reSend.setText("请稍候...");
                    break;
                case "请稍候...":
                    btn_reSend.setText("请稍候.");
                    break;
            }
        }
    };

    /**
     * Built on the main thread as an activity field, so ticks sent from the Timer thread are
     * handled here and may touch views. With time at 30 the button reads 30, 29 down to 1, and the
     * tick that shows 1 drops time to 0 and calls stopTimer, so 30 values are shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                btn_reSend.setText(time + "秒重新获取");
                btn_reSend.setEnabled(false);
                time--;
                if (time == 0) {
                    stopTimer();
                }
            }
        }
    };

    public void init() {
        baseSetTitle("验证信息");
        setContentView(R.layout.zhb_activity_register2);

        mPhone = getIntent().getStringExtra("mobile");
        mCode = getIntent().getStringExtra("code");
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password2 = (EditText) findViewById(R.id.et_password2);
        et_recommendName = (EditText) findViewById(R.id.et_recommendName);

        btn_reSend = (Button) findViewById(R.id.btn_reSend);

        tv_explain = (TextView) findViewById(R.id.tv_explain);
        // Keeps characters 0-2 and 7-10 and hides the middle, so 13800001111 becomes 138****1111;
        // a number shorter than 11 characters throws StringIndexOutOfBoundsException.
        tv_explain.setText("验证码已发送至" + mPhone.substring(0, 3) + "****" + mPhone.substring(7, 11) + "，有效期为5分钟");

        // Starting the countdown here keeps resend disabled for the first 30 seconds on this
        // screen.
        startTimer();
    }

    /**
     * Sends the registration form to url2. On code 0 the raw response is stored under SP_MY_DATA
     * and a fresh UserInfoModel replaces the cached one before its fields are copied from "data";
     * a missing or mistyped key throws JSONException partway, leaving the model partly filled and
     * skipping the preferences, navigation and toast, while hideProgressDialog still runs because
     * it sits after the catch.
     */
    private void requestData(Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url2,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // 返回码为0时处理数据
                            if (response.getInt("code") == 0) {
                                PreferencesUtils.putString(getContext(), Constants.SharedPreferences.SP_MY_DATA, response.toString());
                                BaseApplication.setUserInfo(new UserInfoModel());
                                BaseApplication.getUserInfo().userId = response.getJSONObject("data").getString("userId");
                                BaseApplication.getUserInfo().token = response.getJSONObject("data").getString("token");
                                BaseApplication.getUserInfo().username = response.getJSONObject("data").getString("username");
                                BaseApplication.getUserInfo().name = response.getJSONObject("data").getString("name");
                                BaseApplication.getUserInfo().mobile = response.getJSONObject("data").getString("mobile");
                                BaseApplication.getUserInfo().headImg = response.getJSONObject("data").getString("avatar");
                                BaseApplication.getUserInfo().thirdAccount = response.getJSONObject("data").getString("thirdAccount");
                                BaseApplication.getUserInfo().thirdStatus = response.getJSONObject("data").getString("thirdStatus");
                                // The two ints are added before the string concatenation, so score
                                // 100 and creditScore 20 give "120", not "10020".
                                BaseApplication.getUserInfo().score = response.getJSONObject("data").getInt("score") + response.getJSONObject("data").getInt("creditScore") + "";
                                BaseApplication.getUserInfo().memberType = response.getJSONObject("data").getString("memberType");
                                BaseApplication.getUserInfo().isNewUser = response.getJSONObject("data").getBoolean("isNewUser");
                                BaseApplication.getUserInfo().isNewSys = response.getJSONObject("data").getBoolean("isNewSys");
                                BaseApplication.getUserInfo().useableMoney = response.getJSONObject("data").getDouble("useableMoney");
                                BaseApplication.getUserInfo().haveIncome = response.getJSONObject("data").getDouble("haveIncome");
                                BaseApplication.getUserInfo().waitInMoney = response.getJSONObject("data").getDouble("waitInMoney");

                                BaseApplication.getUserInfo().investTimes = response.getJSONObject("data").getInt("investTimes");
                                BaseApplication.getUserInfo().isDeal = response.getJSONObject("data").getBoolean("isDeal");
                                BaseApplication.getUserInfo().allMoney = response.getJSONObject("data").getDouble("allMoney");
                                BaseApplication.getUserInfo().isAuto = response.getJSONObject("data").getBoolean("isAuto");
                                BaseApplication.getUserInfo().rank = response.getJSONObject("data").getInt("rank");
                                BaseApplication.getUserInfo().expGold = response.getJSONObject("data").getDouble("expGold");

                                BaseApplication.getUserInfo().investor = response.getJSONObject("data").getInt("investor");

                                // Only id, token and username get their own preference keys; the
                                // rest lives in the SP_MY_DATA blob.
                                PreferencesUtils.putString(getContext(), Constants.SharedPreferences.SP_USER_ID, BaseApplication.getUserInfo().userId);
                                PreferencesUtils.putString(getContext(), Constants.SharedPreferences.SP_TOKEN, BaseApplication.getUserInfo().token);
                                PreferencesUtils.putString(getContext(), Constants.SharedPreferences.SP_USERNAME, BaseApplication.getUserInfo().username);

                                Intent intent = new Intent();
                                intent.setClass(getContext(), Register3Activity.class);
                                startActivity(intent);
                            }
                            // Shown for any parsed code, so the server message covers both success
                            // and rejection.
                            MyToast.showShort(getContext(), response.getString("msg"));
                        } catch (JSONException e) {
                            L.e(e.getMessage());
                            e.printStackTrace();
                        }
                        hideProgressDialog(); // 关闭加载动画
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        L.e(error.toString() + "--");
                        MyToast.showShort(getContext(), R.string.toast_request_fail);
                        hideProgressDialog(); // 关闭加载动画
                    }
                });
        BaseApplication.mRequestQueue.add(stringRequest);
    }

    /**
     * Requests a new code for mPhone from url. On code 0 the returned code becomes the one onClick
     * accepts and the countdown starts; on any other code or a network error the dots stop and the
     * button is re-enabled for a retry.
     */
    private void requestDataCode() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mPhone);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // 返回码为0时处理数据
                            if (response.getInt("code") == 0) {
                                mCode = response.getJSONObject("data").getString("code");
                                startTimer();
                            } else {
                                handler.removeCallbacks(runnable);
                                btn_reSend.setText("重新获取");
                                btn_reSend.setEnabled(true);
                            }
                            MyToast.showShort(getContext(), response.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        L.e(error.toString() + "--");
                        handler.removeCallbacks(runnable);
                        btn_reSend.setText("重新获取");
                        btn_reSend.setEnabled(true);
                        MyToast.showShort(getContext(), R.string.toast_request_fail);
                        hideProgressDialog(); // 关闭加载动画
                    }
                });
        BaseApplication.mRequestQueue.add(stringRequest);
    }

    /**
     * Creates only what is null; a TimerTask can be scheduled just once, which is why stopTimer
     * nulls both so the next call builds new ones. Delay 0 with period 1000 makes the first tick
     * immediate.
     */
    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
        }
        if (mTimer != null && mTimerTask != null) {
            mTimer.schedule(mTimerTask, 0, 1000);
        }
    }

    /**
     * Ends a countdown: cancels and drops timer and task, stops the dots and restores the button
     * with time back at 30, ready for the next startTimer.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        btn_reSend.setText("重新获取");
        handler.removeCallbacks(runnable);
        btn_reSend.setEnabled(true);
        time = 30;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        Map<String, String> params;
        String code, password, password2;
        switch (v.getId()) {
            // Disabling the button at once and starting the dots after 50 ms keeps it from being
            // pressed again while the request is pending.
            case R.id.btn_reSend:
                btn_reSend.setText("请稍候.");
                btn_reSend.setEnabled(false);
                handler.postDelayed(runnable, 50);
                requestDataCode();
                break;
            case R.id.btn_register:
                code = et_verification_code.getText().toString();
                password = et_password.getText().toString();
                password2 = et_password2.getText().toString();

                // Checks run in this order and stop at the first failure, each with its own toast;
                // the code is compared with mCode locally before any request is made.
                if (code.isEmpty()) {
                    MyToast.showLong(getContext(), "请输入验证码");
                } else if (!code.equals(mCode)) {
                    MyToast.showLong(getContext(), "验证码错误");
                } else if (password.isEmpty() || password2.isEmpty()) {
                    MyToast.showLong(getContext(), "请输入密码");
                } else if (!password.equals(password2)) {
                    MyToast.showLong(getContext(), "两次密码不一致");
                } else {
                    params = new HashMap<String, String>();
                    params.put("mobile", mPhone);
                    params.put("password", password);
                    params.put("recommendName", et_recommendName.getText().toString());

                    requestData(params);
                    // Closed again by either listener in requestData.
                    showProgressDialog(getString(R.string.toast_request_data));
                }
                break;
        }
    }

    /**
     * Cancelling the timer stops further ticks and removing runnable stops its reposts, so neither
     * touches views after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
        handler.removeCallbacks(runnable);
    }
}
