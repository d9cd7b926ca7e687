/*
 * Account-opening information screen; the only click it handles is the phone row, which dials the
 * number from R.string.tel through Utils.callTel.
 */
package com.rensafen.zhonghengbao.activity;

import android.view.View;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.util.Utils;

/**
 * 乾多多开户
 */
public class MMMRegisterActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void init() {
        baseSetTitle("乾多多开户");
        setContentView(R.layout.zhb_activity_mmm_register);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_tel:
                Utils.callTel(this, getString(R.string.tel));
                break;
        }
    }
}
