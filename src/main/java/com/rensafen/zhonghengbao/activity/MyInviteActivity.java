/*
 * Shows the logged-in user's username as the inviter name and the investor count as the number
 * invited. It requires BaseApplication.getUserInfo() to be non-null when init runs.
 */
package com.rensafen.zhonghengbao.activity;

import android.widget.TextView;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;

/**
 * 我的邀请：好友注册时填写的邀请人（用户名），和已邀请的人数
 */
public class MyInviteActivity extends BaseActivity {

    @Override
    public void init() {
        baseSetTitle("我的邀请");
        setContentView(R.layout.zhb_activity_my_invite);
        ((TextView) findViewById(R.id.tv_invite_name)).setText(BaseApplication.getUserInfo().username);
        ((TextView) findViewById(R.id.tv_invite_count)).setText("已邀请 " + BaseApplication.getUserInfo().investor + " 名");
    }
}
