/*
 * Screen titled 投标 that sets its title and the invest layout in init; its click handler is empty.
 */
package com.rensafen.zhonghengbao.activity;

import android.view.View;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;

/**
 * <pre>
 * 类描述:
 *    投标
 * </pre>
 */
public class ProjectInvestSuceedActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void init() {
        baseSetTitle("投标");
        setContentView(R.layout.zhb_activity_project_invest);

    }

    @Override
    public void onClick(View v) {

    }
}
