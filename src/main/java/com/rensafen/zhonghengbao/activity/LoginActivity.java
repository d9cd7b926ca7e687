/*
 * Login screen that checks the entered phone and password and posts them to "app/login". On a zero
 * code it rebuilds the shared UserInfoModel from the response's "data" object and saves the raw
 * response and session keys to preferences. It then moves on to LockSettingActivity and closes
 * itself; any other code shows the server's "msg". A checkbox switches the password field between
 * masked and plain text, and clicks open registration or password recovery, or close the screen.
 */
package com.rensafen.zhonghengbao.activity;

import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.model.Constants;
import com.rensafen.zhonghengbao.model.UserInfoModel;
import com.rensafen.zhonghengbao.screenLock.LockSettingActivity;
import com.rensafen.zhonghengbao.util.KeyBoardUtils;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.util.MyToast;
import com.rensafen.zhonghengbao.util.PreferencesUtils;
import com.rensafen.zhonghengbao.volley.Request;
import com.rensafen.zhonghengbao.volley.Response;
import com.rensafen.zhonghengbao.volley.VolleyError;
import com.rensafen.zhonghengbao.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_username, et_password;
    private CheckBox cbox_showPassword;
    /**
     * Relative path; the full address is resolved by the project's StringRequest.
     */
    private String url = "app/login";

    @Override
    public void init() {
        setContentView(R.layout.zhb_activity_login);
        baseSetTitle("登录");
        et_username = (EditText) findViewById(R.id.et_username);

        et_password = (EditText) findViewById(R.id.et_password);
        cbox_showPassword = (CheckBox) findViewById(R.id.cbox_showPassword);
        cbox_showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    // Swapping the transformation method moves the cursor, so the selection end is
                    // saved and put back to keep the caret where the user left it.
                    int index = et_password.getSelectionEnd();
                    et_password
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    et_password.setSelection(index);
                } else {
                    int index = et_password.getSelectionEnd();
                    et_password
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    et_password.setSelection(index);
                }
            }
        });
    }

    /**
     * Sends the login POST on the shared queue; exactly one of the two listeners runs later and
     * dismisses the progress dialog shown by login().
     */
    private void requestData(Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        // The whole response text is kept under SP_MY_DATA before any field is
                        // parsed.
                        PreferencesUtils.putString(getContext(),
                                Constants.SharedPreferences.SP_MY_DATA,
                                response.toString());
                        // A fresh model is installed first so each getUserInfo() below writes into
                        // it. If any key is missing, a JSONException stops the parse midway: the
                        // half-filled model stays set and no navigation happens.
                        BaseApplication.setUserInfo(new UserInfoModel());
                        BaseApplication.getUserInfo().userId = response
                                .getJSONObject("data").getString("userId");
                        BaseApplication.getUserInfo().token = response
                                .getJSONObject("data").getString("token");
                        BaseApplication.getUserInfo().mobile = response
                                .getJSONObject("data").getString("mobile");
                        BaseApplication.getUserInfo().username = response
                                .getJSONObject("data").getString("username");
                        BaseApplication.getUserInfo().name = response
                                .getJSONObject("data").getString("name");
                        BaseApplication.getUserInfo().headImg = response
                                .getJSONObject("data").getString("avatar");
                        BaseApplication.getUserInfo().thirdAccount = response
                                .getJSONObject("data").getString("thirdAccount");
                        BaseApplication.getUserInfo().thirdStatus = response
                                .getJSONObject("data").getString("thirdStatus");
                        // Shown score is the sum of two server fields, e.g. score 120 plus
                        // creditScore 30 is stored as "150".
                        int integral = response.getJSONObject("data").getInt(
                                "score")
                                + response.getJSONObject("data").getInt(
                                "creditScore");
                        BaseApplication.getUserInfo().score = "" + integral;
                        BaseApplication.getUserInfo().memberType = response
                                .getJSONObject("data").getString("memberType");
                        BaseApplication.getUserInfo().isNewUser = response
                                .getJSONObject("data").getBoolean("isNewUser");
                        BaseApplication.getUserInfo().isNewSys = response
                                .getJSONObject("data").getBoolean("isNewSys");
                        BaseApplication.getUserInfo().useableMoney = response
                                .getJSONObject("data").getDouble("useableMoney");
                        BaseApplication.getUserInfo().haveIncome = response
                                .getJSONObject("data").getDouble("haveIncome");
                        BaseApplication.getUserInfo().waitInMoney = response
                                .getJSONObject("data").getDouble("waitInMoney");
                        BaseApplication.getUserInfo().investTimes = response
                                .getJSONObject("data").getInt("investTimes");
                        BaseApplication.getUserInfo().isDeal = response
                                .getJSONObject("data").getBoolean("isDeal");
                        BaseApplication.getUserInfo().allMoney = response
                                .getJSONObject("data").getDouble("allMoney");
                        BaseApplication.getUserInfo().isAuto = response
                                .getJSONObject("data").getBoolean("isAuto");
                        BaseApplication.getUserInfo().rank = response
                                .getJSONObject("data").getInt("rank");
                        BaseApplication.getUserInfo().expGold = response
                                .getJSONObject("data").getDouble("expGold");
                        BaseApplication.getUserInfo().investor = response
                                .getJSONObject("data").getInt("investor");
                        // Only userId, token and username are persisted; these, together with
                        // SP_MY_DATA, are the keys IDRepetitionActivity clears on logout.
                        PreferencesUtils.putString(
                                getContext(),
                                Constants.SharedPreferences.SP_USER_ID,
                                BaseApplication.getUserInfo().userId);
                        PreferencesUtils.putString(getContext(),
                                Constants.SharedPreferences.SP_TOKEN,
                                BaseApplication.getUserInfo().token);
                        PreferencesUtils.putString(getContext(),
                                Constants.SharedPreferences.SP_USERNAME,
                                BaseApplication.getUserInfo().username);

                        Intent intent = new Intent();
                        intent.setClass(getContext(),
                                LockSettingActivity.class);
                        startActivity(intent);
                        // Finishing removes the login screen from the back stack once the
                        // lock-setting screen is started.
                        finish();
                    } else {
                        MyToast.showShort(getContext(),
                                response.getString("msg"));
                    }
                    hideProgressDialog();
                } catch (JSONException e) {
                    L.e(e.getMessage());
                    e.printStackTrace();
                }
                // Runs after the try/catch as well, so the progress dialog is dismissed even when
                // parsing fails.
                hideProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures log the error and show the generic request-failed
                // toast; the fields stay as typed.
                L.e(error.toString());
                MyToast.showShort(getContext(),
                        getString(R.string.toast_request_fail));
                hideProgressDialog();
            }
        });

        BaseApplication.mRequestQueue.add(stringRequest);
    }

    @Override
    public void onKeyBackListener() {

    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by the register and forgot-password branches; the login and back
        // branches don't use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_register:// 注册
                intent.setClass(this, Register1Activity.class);
                startActivity(intent);
                break;
            case R.id.btn_login:// 登录
                login();
                break;
            case R.id.btn_forgot_password:// 忘记密码
                intent.setClass(this, PasswordRetrieveActivity.class);
                startActivity(intent);
                break;
            case R.id.ibtn_back:// 返回
                // Hides the soft keyboard before closing so it doesn't linger over the previous
                // screen.
                KeyBoardUtils.closeKeybord(et_username, getContext());
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * 登录
     */
    private void login() {
        // Validation stops at the first empty field, so with both empty only the username prompt
        // is shown; whitespace-only input counts as filled.
        String username = et_username.getText().toString();
        String password = et_password.getText().toString();
        if (username.isEmpty()) {
            MyToast.showLong(getContext(), "请输入用户名");
        } else if (password.isEmpty()) {
            MyToast.showLong(getContext(), "请输入密码");
        } else {
            Map<String, String> params = new HashMap<>();
            // The username field's text is sent under the "mobile" key.
            params.put("mobile", username);
            params.put("password", password);
            requestData(params);
            // The dialog is shown after the request is queued; since responses arrive
            // asynchronously, the listeners still find it open to hide.
            showProgressDialog(getString(R.string.toast_request_data));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Makes sure the keyboard opened for the password field is closed when the screen is
        // destroyed.
        KeyBoardUtils.closeKeybord(et_password, this);
    }
}
