/*
 * Static arrival-time screen: sets the title 到账时间 and shows the zhb_activity_extract_rule layout,
 * nothing more.
 */
package com.rensafen.zhonghengbao.activity;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;

/**
 * 到账时间
 */
public class MyExtractRuleActivity extends BaseActivity {
    @Override
    public void init() {
        baseSetTitle("到账时间");
        setContentView(R.layout.zhb_activity_extract_rule);
    }
}
