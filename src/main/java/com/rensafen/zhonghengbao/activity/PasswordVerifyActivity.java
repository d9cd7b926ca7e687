/*
 * Confirms the signed-in user's login password before a reset. The typed password and the stored
 * user's mobile are posted to the login endpoint, and a code of 0 opens the reset screen with that
 * mobile and closes this one. A progress dialog is shown once the request is queued, and both the
 * success and error listeners hide it.
 */
package com.rensafen.zhonghengbao.activity;

import android.content.Intent;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordVerifyActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_password;
    private String url = "app/login";

    @Override
    public void init() {
        setContentView(R.layout.zhb_activity_password_verify);
        baseSetTitle("验证信息");
        et_password = (EditText) findViewById(R.id.et_password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verify:
                String password = et_password.getText().toString();
                // Empty input stops here, before any request is sent or any dialog is shown.
                if (password.isEmpty()) {
                    MyToast.showLong(getContext(), "请输入登录密码");
                    return;
                }
                // the server checks the current password: the app keeps no copy of it
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", BaseApplication.getUserInfo().mobile);
                params.put("password", password);
                requestData(params);
                showProgressDialog(getString(R.string.toast_request_data));
                break;
        }
    }

    /**
     * Only the JSON code field is read: any non-zero value is reported as a wrong password, and a
     * reply without code is only logged.
     */
    private void requestData(Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                try {
                    if (response.getInt("code") == 0) {
                        Intent intent = new Intent(getContext(), PasswordResetActivity.class);
                        intent.putExtra("data", BaseApplication.getUserInfo().mobile);
                        startActivity(intent);
                        // Finishing removes this screen from the back stack, so pressing back on
                        // the reset screen does not return here.
                        finish();
                    } else {
                        MyToast.showLong(getContext(), "密码错误");
                    }
                } catch (JSONException e) {
                    L.e(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures also close the dialog, so the user can try again.
                hideProgressDialog();
                MyToast.showShort(getContext(), R.string.toast_request_fail);
            }
        });
        BaseApplication.mRequestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Only defers to the base class; no pending request is cancelled here.
        super.onDestroy();
    }
}
