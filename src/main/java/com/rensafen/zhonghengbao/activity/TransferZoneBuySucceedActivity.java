/*
 * Confirms a debt purchase: it hides the action bar, shows the bought amount from the money extra,
 * lowers the shared cached usable balance by that amount and shows the new balance with two
 * decimals. The finish button opens the transfer list and closes this screen, and the back key is
 * swallowed so the user cannot step back into the buy flow.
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

public class TransferZoneBuySucceedActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_money;// 转让金额
	private TextView tv_usableMoney;// 余额

	@Override
	public void init() {

		mActionBar.hide();
		setContentView(R.layout.zhb_activity_transfer_zone_buy_succeed);

		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_usableMoney = (TextView) findViewById(R.id.tv_useableMoney);

		tv_money.setText("￥"
				+ NumberUtils.getTwoNumber(getIntent().getStringExtra("money")));

		// The purchase money is subtracted from the cached balance once per purchase: a screen
		// recreated in the same process keeps its marked intent. For example, 1000 minus 200
		// shows ￥800.00.
		if (!getIntent().getBooleanExtra("deducted", false)) {
			BaseApplication.getUserInfo().useableMoney = BaseApplication.getUserInfo().useableMoney
					- NumberUtils.checkIsNumber(getIntent().getStringExtra(
							"money"));
			getIntent().putExtra("deducted", true);
		}
		tv_usableMoney.setText("￥"
				+ NumberUtils.getTwoNumber(BaseApplication.getUserInfo().useableMoney));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 完成
		case R.id.btn_finish:
			Intent intent = new Intent();
			// Goes on to the transfer list, since the buy screen already finished itself before
			// starting this one.
			intent.setClass(this, TransferZoneListActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	/**
	 * 返回事件监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back; every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
