/*
 * Shows the result of a successful top-up: the amount in the "data" extra is added to the cached
 * useableMoney, and both the amount and the new balance are shown to two decimals. The back key is
 * swallowed, so the screen is left through btn_finish, which starts the intent held in
 * BaseApplication.mIntent.
 */
package com.rensafen.zhonghengbao.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.util.NumberUtils;

public class TopUpSucceedActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_topUp_money;
    private TextView tv_useable_money;

    public void init() {
        mActionBar.hide();
        setContentView(R.layout.zhb_activity_top_up_succeed);
        tv_topUp_money = (TextView) findViewById(R.id.tv_topUp_money);
        tv_useable_money = (TextView) findViewById(R.id.tv_useable_money);

        // The cached balance is raised locally from the extra, so it shows the top-up without a
        // new request; each run of init adds the amount again.
        BaseApplication.getUserInfo().useableMoney = BaseApplication.getUserInfo().useableMoney + NumberUtils.checkIsNumber(getIntent().getStringExtra("data"));

        tv_topUp_money.setText("￥" + NumberUtils.getTwoNumber(getIntent().getStringExtra("data")));
        tv_useable_money.setText("￥" + NumberUtils.getTwoNumber(BaseApplication.getUserInfo().useableMoney));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:// 完成
                Intent intent = BaseApplication.mIntent;
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press before the superclass can close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
