/*
 * Shows a fixed error page with only a title and layout; its click handler does nothing.
 */
package com.rensafen.zhonghengbao.activity;

import android.view.View;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;

public class ErrorActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void init() {
        baseSetTitle("错误页面");
        setContentView(R.layout.zhb_activity_error);

    }

    @Override
    public void onClick(View v) {

    }
}
