/*
 * Registration success screen. Its next button opens gesture-password setup and closes this
 * screen.
 */
package com.rensafen.zhonghengbao.activity;

import android.content.Intent;
import android.view.View;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.screenLock.LockSettingActivity;

/**
 * 注册成功：用户已登录，和登录一样接着设置手势密码
 */
public class Register3Activity extends BaseActivity implements View.OnClickListener {

    @Override
    public void init() {
        baseSetTitle("注册成功");
        setContentView(R.layout.zhb_activity_register3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // finish() after the launch removes this screen, so pressing back from lock setup does
            // not return to it.
            case R.id.btn_next:// 设置手势密码
                Intent intent = new Intent();
                intent.setClass(this, LockSettingActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
}
