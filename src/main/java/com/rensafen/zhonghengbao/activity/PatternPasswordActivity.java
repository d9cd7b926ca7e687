/*
 * Shows whether a gesture lock is set, based on the stored lock password: a non-empty value turns
 * the switch on and shows the alter button. When the user turns the switch on, the setting screen
 * opens; turning it off opens the check screen with flag close, and the alter button opens the
 * check screen with flag alter. flagAuto marks state changes made by this code, so the switch
 * listener skips navigation for them.
 */
package com.rensafen.zhonghengbao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.model.Constants;
import com.rensafen.zhonghengbao.screenLock.CheckLockActivity;
import com.rensafen.zhonghengbao.screenLock.LockSettingActivity;
import com.rensafen.zhonghengbao.util.PreferencesUtils;
import com.rensafen.zhonghengbao.widget.SlideSwitch;

public class PatternPasswordActivity extends BaseActivity implements View.OnClickListener {
    private SlideSwitch mSwitch1;
    private Button btn_alter;
    private String password = "";
    /**
     * Set to true just before each setState call here; every open or close callback clears it, so
     * only the callback right after it is suppressed.
     */
    private boolean flagAuto = false;

    @Override
    public void init() {
        baseSetTitle("手势密码");
        setContentView(R.layout.zhb_activity_pattern_lock);
        mSwitch1 = (SlideSwitch) findViewById(R.id.mSwitch1);
        btn_alter = (Button) findViewById(R.id.btn_alter);
        password = PreferencesUtils.getString(getContext(), Constants.SharedPreferences.SP_LOCKPASSWORD);

        mSwitch1.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                if (!flagAuto) {
                    // Opens the lock setting screen only when the switch reports that it is not
                    // opaque.
                    if (!mSwitch1.isOpaque()) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), LockSettingActivity.class);
                        startActivity(intent);
                    }
                }
                flagAuto = false;
            }

            @Override
            public void close() {
                // The alter button is hidden on every close, whether the user or the code turned
                // the switch off.
                btn_alter.setVisibility(View.GONE);
                if (!flagAuto) {
                    Intent intent = new Intent();
                    intent.putExtra("flag", "close");
                    intent.setClass(getContext(), CheckLockActivity.class);
                    startActivity(intent);
                }
                flagAuto = false;
            }
        });

        flagAuto = true;
        if (password.isEmpty()) {
            mSwitch1.setState(false);
        } else {
            mSwitch1.setState(true);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume, so the switch and the alter button match the stored value
        // whenever this screen returns to the front.
        password = PreferencesUtils.getString(getContext(), Constants.SharedPreferences.SP_LOCKPASSWORD);
        flagAuto = true;
        mSwitch1.setState(!password.isEmpty());

        if (password.isEmpty()) {
            btn_alter.setVisibility(View.GONE);
        } else {
            btn_alter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_alter:
                Intent intent = new Intent();
                intent.putExtra("flag", "alter");
                intent.setClass(getContext(), CheckLockActivity.class);
                startActivity(intent);
                break;
        }
    }
}
