/*
 * Message-center hub that shows two entries, system notices and personal messages, each opening
 * its own list screen. Their new-message markers follow the isNewUser and isNewSys flags of the
 * shared user info.
 */
package com.rensafen.zhonghengbao.activity;

import android.content.Intent;
import android.view.View;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;

/**
 * 消息中心
 */
public class MessageCenterActivity extends BaseActivity implements
        View.OnClickListener {
    private View v_user, v_system;

    @Override
    public void init() {
        baseSetTitle("消息中心");
        setContentView(R.layout.zhb_activity_message_center);
        initView();
    }

    /**
     * Requires a logged-in user, since getUserInfo() is dereferenced without a null check.
     */
    private void initView() {
        v_user = findViewById(R.id.v_user);
        v_system = findViewById(R.id.v_system);
        v_user.setVisibility(BaseApplication.getUserInfo().isNewUser ? View.VISIBLE : View.GONE);
        v_system.setVisibility(BaseApplication.getUserInfo().isNewSys ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads both flags whenever the screen comes back to the foreground, so the markers
        // reflect the current user info rather than the values from init.
        initView();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_system_msg:// 系统通知
                intent.setClass(this, MyMessageCenterSystemListActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_personal_msg:// 个人消息
                intent.setClass(this, MyMessageCenterPersonalListActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
