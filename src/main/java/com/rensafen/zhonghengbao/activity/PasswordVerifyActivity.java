package com.rensafen.zhonghengbao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.model.Constants;
import com.rensafen.zhonghengbao.util.MyToast;
import com.rensafen.zhonghengbao.util.PreferencesUtils;

public class PasswordVerifyActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_password;

    @Override
    public void init() {
        setContentView(R.layout.zhb_activity_password_verify);
        baseSetTitle("验证信息");
        et_password = (EditText) findViewById(R.id.et_password);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_verify:
                String password = et_password.getText().toString();
                if (password.isEmpty()) {
                    MyToast.showLong(getContext(), "请输入登录密码");
                    return;
                }
                if (PreferencesUtils.getString(getContext(), Constants.SharedPreferences.SP_PASSWORD).equals(password)) {
                    intent.setClass(this, PasswordResetActivity.class);
                    intent.putExtra("data", BaseApplication.getUserInfo().mobile);
                    startActivity(intent);
                    finish();
                } else {
                    MyToast.showLong(getContext(), "密码错误");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
