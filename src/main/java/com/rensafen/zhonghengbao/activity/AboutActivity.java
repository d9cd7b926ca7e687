/*
 * Shows the about page by setting its title and layout, and dials the number in the tel string
 * resource when onClick receives the ll_tel view.
 */
package com.rensafen.zhonghengbao.activity;

import android.view.View;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.util.Utils;

/**
 * 关于中恒宝页面
 *
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void init() {
		baseSetTitle("关于中恒宝");
		setContentView(R.layout.zhb_activity_about);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tel:
			Utils.callTel(this, getString(R.string.tel));
			break;
		default:
			break;
		}
	}

}
