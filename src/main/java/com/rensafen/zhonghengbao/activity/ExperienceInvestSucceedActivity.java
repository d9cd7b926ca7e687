/*
 * Shows the invested amount and earnings from the "money" and "earnings" extras, each passed
 * through NumberUtils.getTwoNumber and prefixed with ￥. The finish button opens MainActivity, and
 * the back key is consumed so the user cannot return to the invest screen.
 */
package com.rensafen.zhonghengbao.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.rensafen.zhonghengbao.MainActivity;
import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.util.NumberUtils;

/**
 * 体验标投资成功界面
 */
public class ExperienceInvestSucceedActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_invest_money;
    private TextView tv_earnings;
    @Override
    public void init() {
        mActionBar.hide();
        baseSetTitle("投资体验标");
        setContentView(R.layout.zhb_activity_experience_invest_succeed);
        tv_invest_money = (TextView) findViewById(R.id.tv_invest_money);
        tv_invest_money.setText("￥" + NumberUtils.getTwoNumber(getIntent().getStringExtra("money")));
        tv_earnings = (TextView) findViewById(R.id.tv_earnings);
        tv_earnings.setText("￥" + NumberUtils.getTwoNumber(getIntent().getStringExtra("earnings")));
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_finish:
                intent = new Intent();
                // A fresh Intent without flags is used; this screen itself is not finished here.
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the key as handled, so no other back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //禁止返回键
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
