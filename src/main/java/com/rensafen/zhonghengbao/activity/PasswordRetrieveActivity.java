/*
 * Lets a user recover a password by phone. A tap on the code button checks the number, posts it to
 * the find-password endpoint and keeps the code the server returns. A tap on next compares the
 * typed code with that kept code and, on a match, opens the reset screen with the phone number.
 * While the request is pending, a runnable on the shared handler animates dots on the code button
 * every 500 ms. On success, a Timer sends the same handler a message each second, which drives a
 * countdown that ends in stopTimer, and every failure path also removes the runnable and
 * re-enables the button.
 */
package com.rensafen.zhonghengbao.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.util.MyToast;
import com.rensafen.zhonghengbao.volley.Request;
import com.rensafen.zhonghengbao.volley.Response;
import com.rensafen.zhonghengbao.volley.VolleyError;
import com.rensafen.zhonghengbao.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordRetrieveActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_phone, et_code;
    private Button btn_code;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Code returned by the server on success; null until then, so next reports a wrong code before
     * any request has succeeded.
     */
    private String mCode;
    private String url = "app/findPassword";
    /**
     * Phone number read when the code button was tapped; this value is sent to the reset screen
     * even if the field is edited later.
     */
    private String mPhone;
    /**
     * Seconds left in the countdown; the handler shows it and then decrements it, and stopTimer
     * sets it back to 30.
     */
    private int time = 30;

    @Override
    public void init() {
        baseSetTitle("找回密码");
        setContentView(R.layout.zhb_activity_password_retrieve);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        btn_code = (Button) findViewById(R.id.btn_code);
    }

    /**
     * Posts params and acts on the JSON code field: 0 stores data as mCode and starts the
     * countdown, while any other value stops the dot animation and lets the user retry; msg is
     * shown in both cases.
     */
    private void requestDataCode(final Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                mCode = response.getString("data");
                                // The dot runnable is not removed here; the countdown text matches
                                // none of its three texts, so it leaves the button alone until
                                // stopTimer removes it.
                                startTimer();
                            } else {
                                handler.removeCallbacks(runnable);
                                btn_code.setText("重新获取");
                                btn_code.setEnabled(true);
                            }
                            MyToast.showShort(getContext(), response.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.e(error.toString() + "--");
                handler.removeCallbacks(runnable);
                btn_code.setText("重新获取");
                btn_code.setEnabled(true);
                MyToast.showShort(getContext(), R.string.toast_request_fail);
                hideProgressDialog();
            }
        });
        BaseApplication.mRequestQueue.add(stringRequest);
    }

    // Cycles the button text through "." / ".." / "..." while the request is pending
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            int i = 0;
            // Reposts itself first, so it runs every 500 ms until removeCallbacks is called with
            // it.
            handler.postDelayed(this, 500);
            btn_code.setEnabled(false);
            String s = btn_code.getText().toString();
            // Maps the current text to a step: three dots gives 2, two dots gives 1, one dot
            // leaves i at 0, and any other text, such as the countdown, gives -1.
            switch (s) {
                case "请稍候...":
                    i = 2;
                    break;
                case "请稍候..":
                    i = 1;
                    break;
                case "请稍候.":
                    break;
                default:
                    i = -1;
                    break;
            }
            // Adds one dot and wraps three dots back to one, so one dot becomes two; -1 matches no
            // case and leaves the text unchanged.
            switch (i) {
                case 0:
                    btn_code.setText("请稍候..");
                    break;
                case 1:
                    btn_code.setText("请稍候...");
                    break;
                case 2:
                    btn_code.setText("请稍候.");
                    break;
            }
        }
    };

    /**
     * Created with the activity on the thread that builds it, so timer messages are handled on
     * that thread and may update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick shows time and then decrements it: the first tick shows 30, and the
            // thirtieth shows 1 and leaves time at 0, which ends the countdown.
            if (msg.what == 1) {
                btn_code.setText(time + "秒重新获取");
                btn_code.setEnabled(false);
                time--;
                if (time == 0) {
                    stopTimer();
                }
            }
        }
    };

    /**
     * Runs the tick task at once and then every 1000 ms on the Timer's own thread; the task only
     * sends a message, leaving view updates to the handler.
     */
    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);

                }
            };
        }

        if (mTimer != null && mTimerTask != null) {
            mTimer.schedule(mTimerTask, 0, 1000);
        }
    }

    /**
     * 停止倒计时
     */
    private void stopTimer() {
        // Both are nulled after cancel because a cancelled Timer or TimerTask cannot be scheduled
        // again; the next startTimer builds new ones.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        btn_code.setText("重新获取");
        handler.removeCallbacks(runnable);
        btn_code.setEnabled(true);
        this.time = 30;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_next:
                String code = et_code.getText().toString();
                if (code.isEmpty()) {
                    MyToast.showLong(getContext(), "请输入验证码");
                    return;
                }
                // Compared with the code kept from the last successful request; the phone number
                // passed on is the one read at that request.
                if (code.equals(mCode)) {
                    intent.setClass(this, PasswordResetActivity.class);
                    intent.putExtra("data", mPhone);
                    startActivity(intent);
                } else {
                    MyToast.showLong(getContext(), "验证码错误");
                }
                break;
            case R.id.btn_code:
                mPhone = et_phone.getText().toString();
                if (mPhone.isEmpty()) {
                    MyToast.showShort(getContext(), "请输入手机号");
                    return;
                }
                // Accepts 11 digits that start with 1 and have 3, 4, 5, 7 or 8 second: 13800000000
                // passes, while 12800000000 and any 10-digit number fail.
                Pattern p = Pattern.compile("^[1][34578][0-9]{9}$");
                Matcher m = p.matcher(mPhone);
                boolean b = m.matches();
                if (!b) {
                    MyToast.showShort(getContext(), "请输入正确的手机号");
                    return;
                }
                // Set to the one-dot text so the runnable's first run, 50 ms later, moves it to
                // two dots.
                btn_code.setText("请稍候.");
                btn_code.setEnabled(false);
                handler.postDelayed(runnable, 50);
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mPhone);
                requestDataCode(params);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks and the dot animation once the screen is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        handler.removeCallbacks(runnable);
    }
}
