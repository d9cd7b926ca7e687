/*
 * Shows the investment-success screen; its finish button starts MainActivity and then
 * MyInvestProjectActivity, reusing one Intent for both.
 */
package com.rensafen.zhonghengbao.activity;

import android.content.Intent;
import android.view.View;

import com.rensafen.zhonghengbao.MainActivity;
import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;

/**
 * <pre>
 * 类描述:
 *    投资成功
 * </pre>
 */
public class ProjectInvestSucceedActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void init() {
        baseSetTitle("投资成功");
        mActionBar.setDisplayOptions(16);
        setContentView(R.layout.zhb_activity_project_invest_succeed);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                // The Intent is re-targeted after the first startActivity, so
                // MyInvestProjectActivity is started second.
                intent.setClass(this, MyInvestProjectActivity.class);
                startActivity(intent);
                break;
        }
    }
}
