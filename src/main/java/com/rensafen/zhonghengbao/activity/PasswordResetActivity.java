/*
 * Sets a new password for the mobile number passed in the launching intent's "data" extra. On
 * btn_ok both fields must be filled and equal; then a progress dialog is shown and the number and
 * password are posted to url. A zero code opens LoginActivity and closes this screen. The server's
 * msg is shown whatever the code, and both callbacks hide the dialog.
 */
package com.rensafen.zhonghengbao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.util.MyToast;
import com.rensafen.zhonghengbao.volley.Request;
import com.rensafen.zhonghengbao.volley.Response;
import com.rensafen.zhonghengbao.volley.VolleyError;
import com.rensafen.zhonghengbao.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 */
public class PasswordResetActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_password;
    private EditText et_password2;

    private String url = "app/updatePassword";

    @Override
    public void init() {
        setContentView(R.layout.zhb_activity_password_reset);
        baseSetTitle("重置密码");

        et_password = (EditText) findViewById(R.id.et_password);
        et_password2 = (EditText) findViewById(R.id.et_password2);
    }

    private void requestData(Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    // Shown for zero and non-zero codes alike, so any failure reason comes from
                    // the server's text.
                    MyToast.showShort(getContext(), response.getString("msg"));
                } catch (JSONException e) {
                    // A reply lacking code or msg is only printed. No toast is shown, but the
                    // dialog is still hidden.
                    e.printStackTrace();
                }
                hideProgressDialog();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure leaves the screen open for another attempt.
                MyToast.showShort(getContext(), R.string.toast_request_fail);
                hideProgressDialog();
            }
        });
        BaseApplication.mRequestQueue.add(stringRequest);
    }

    /**
     * Overridden with an empty body, which replaces BaseActivity's handling of this hook on this
     * screen.
     */
    @Override
    public void onKeyBackListener() {
    }

    @Override
    public void onClick(View v) {

        new Intent();

        switch (v.getId()) {
            case R.id.btn_ok:
                String password = et_password.getText().toString();
                String password2 = et_password2.getText().toString();
                // Emptiness is checked before equality, so two empty fields report the
                // missing-password message.
                if (password.isEmpty() || password2.isEmpty()) {
                    MyToast.showLong(getContext(), "请输入密码");
                } else if (!password.equals(password2)) {
                    MyToast.showLong(getContext(), "两次密码不一致");
                } else {
                    showProgressDialog(getString(R.string.toast_request_data));
                    Map<String, String> params = new HashMap<String, String>();
                    // The caller must supply the number as the "data" extra, because it is not
                    // entered on this screen.
                    params.put("mobile", getIntent().getStringExtra("data"));
                    params.put("password", password);
                    requestData(params);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
