/*
 * Shows the notification settings screen; switching the first SlideSwitch on reveals the sound and
 * shake rows, and switching it off removes them from the layout.
 */
package com.rensafen.zhonghengbao.activity;

import android.view.View;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.widget.SlideSwitch;

public class SettingsNotificationActivity extends BaseActivity {

    private SlideSwitch mSwitch1;
    private SlideSwitch mSwitch2;
    private SlideSwitch mSwitch3;

    public void init() {
        baseSetTitle("消息通知");
        setContentView(R.layout.zhb_activity_settings_notification);
        mSwitch1 = (SlideSwitch) findViewById(R.id.mSwitch1);
        mSwitch2 = (SlideSwitch) findViewById(R.id.mSwitch2);

        // GONE rather than INVISIBLE, so the hidden rows take no space; both rows are looked up
        // again on every toggle.
        mSwitch1.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                findViewById(R.id.ll_sound).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_shake).setVisibility(View.VISIBLE);
            }

            @Override
            public void close() {
                findViewById(R.id.ll_sound).setVisibility(View.GONE);
                findViewById(R.id.ll_shake).setVisibility(View.GONE);
            }
        });
    }
}
