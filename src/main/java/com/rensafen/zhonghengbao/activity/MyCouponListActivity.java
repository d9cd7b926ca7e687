/*
 * Shows the one experience-gold entry passed in the money and time extras, choosing between an
 * empty state, an active card and an expired card.
 */
package com.rensafen.zhonghengbao.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.util.DateUtils;
import com.rensafen.zhonghengbao.util.NumberUtils;

public class MyCouponListActivity extends BaseActivity {

    private RelativeLayout rl_expGold1, rl_expGold2;
    private TextView tv_money1, tv_money2;
    private TextView tv_time1, tv_time2;
    private String mMoney;
    private String mTime;

    @Override
    public void init() {
        baseSetTitle("使用体验金");
        setContentView(R.layout.zhb_activity_my_coupon_list);

        rl_expGold1 = (RelativeLayout) findViewById(R.id.rl_expGold1);
        rl_expGold2 = (RelativeLayout) findViewById(R.id.rl_expGold2);
        tv_money1 = (TextView) findViewById(R.id.tv_money1);
        tv_money2 = (TextView) findViewById(R.id.tv_money2);
        tv_time1 = (TextView) findViewById(R.id.tv_time1);
        tv_time2 = (TextView) findViewById(R.id.tv_time2);

        // Set by MyCouponActivity from its last response as unparsed strings.
        mMoney = getIntent().getStringExtra("money");
        mTime = getIntent().getStringExtra("time");

        // When NumberUtils.checkIsNumber gives 0.0 for the amount, only the no-data view shows,
        // the title and both cards are hidden, and mTime is never read.
        if (NumberUtils.checkIsNumber(mMoney) == 0.0) {
            findViewById(R.id.ll_nodata).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_title).setVisibility(View.GONE);
            rl_expGold1.setVisibility(View.GONE);
            rl_expGold2.setVisibility(View.GONE);
        } else {
            long currentTime = System.currentTimeMillis();
            // mTime is epoch milliseconds: an expiry 60000 ms after now shows rl_expGold1, and one
            // already passed shows rl_expGold2; both cards get the same amount and formatted date
            // text.
            if (currentTime < Long.parseLong(mTime)) {
                rl_expGold1.setVisibility(View.VISIBLE);
                rl_expGold2.setVisibility(View.GONE);

                tv_money1.setText(NumberUtils.getTwoNumber(mMoney) + " 元");
                tv_time1.setText(DateUtils.getLongDate1(mTime) + " 过期");
            } else {
                rl_expGold1.setVisibility(View.GONE);
                rl_expGold2.setVisibility(View.VISIBLE);

                tv_money2.setText(NumberUtils.getTwoNumber(mMoney) + " 元");
                tv_time2.setText(DateUtils.getLongDate1(mTime) + " 过期");
            }
        }

    }
}
