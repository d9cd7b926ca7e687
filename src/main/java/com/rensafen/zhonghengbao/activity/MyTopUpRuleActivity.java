/*
 * Displays the limit rules screen by setting its title and inflating zhb_activity_top_up_rule,
 * with no other behavior.
 */
package com.rensafen.zhonghengbao.activity;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;

public class MyTopUpRuleActivity extends BaseActivity {

    @Override
    public void init() {
        baseSetTitle("限额规则");
        setContentView(R.layout.zhb_activity_top_up_rule);

    }

}
