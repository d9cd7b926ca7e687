/*
 * Collects a phone number, checks it locally and asks "app/sendPhoneCode" for a code. On success
 * it opens Register2Activity with the number and the reply's code field. onClick validates the
 * number, sends the request and shows a progress dialog that each response callback hides. mPhone
 * is set on click and read later in the callback, so it carries the submitted number.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Register1Activity extends BaseActivity implements View.OnClickListener {

    private String url = "app/sendPhoneCode";
    private EditText et_phone;
    private String mPhone;

    @Override
    public void init() {
        baseSetTitle("注册");
        setContentView(R.layout.zhb_activity_register1);
        et_phone = (EditText) findViewById(R.id.et_phone);
    }

    private void requestData(Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        Intent intent = new Intent();
                        // The next screen receives both the number and the code returned in data.
                        intent.putExtra("mobile", mPhone);
                        intent.putExtra("code", response.getJSONObject("data").getString("code"));
                        intent.setClass(getContext(), Register2Activity.class);
                        startActivity(intent);
                    }
                    // The server's msg is shown whether or not the code was 0.
                    MyToast.showShort(getContext(), response.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed outside the try so the dialog closes even when parsing fails.
                hideProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.e(error.toString() + "--");
                MyToast.showShort(getContext(), R.string.toast_request_fail);
                hideProgressDialog();
            }
        }
        );
        BaseApplication.mRequestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_login:
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_next:
                mPhone = et_phone.getText().toString();
                if (mPhone.isEmpty()) {
                    MyToast.showShort(getContext(), "请输入手机号");
                    break;
                }
                // Accepts exactly 11 digits that start with 1, followed by 3, 4, 5, 7 or 8. For
                // example, "13812345678" matches, while "12345678901" fails at the second digit.
                Pattern p = Pattern.compile("^[1][34578][0-9]{9}$");
                Matcher m = p.matcher(mPhone);
                boolean b = m.matches();
                if (!b) {
                    MyToast.showShort(getContext(), "请输入正确的手机号");
                    break;
                }
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mPhone);
                requestData(params);
                // Volley delivers the callbacks later on the main thread, so showing the dialog
                // after queueing still leaves it visible until one of them hides it.
                showProgressDialog(getString(R.string.toast_request_data));
                break;
        }
    }
}
