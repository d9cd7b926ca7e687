/*
 * Income-details list screen built on BaseListActivity with UserInfoModel items. init sets the
 * title and a header layout, then attaches mAdapter to mListView; the reload, load-more and
 * refresh hooks have empty bodies.
 */
package com.rensafen.zhonghengbao.activity;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseListActivity;
import com.rensafen.zhonghengbao.model.UserInfoModel;

/**
 * 收益明细
 */
public class IncomeDetailsActivity extends BaseListActivity<UserInfoModel> {
	@Override
	public void init() {
		super.init();
		baseSetTitle("收益明细");
		setHeader(R.layout.zhb_inflate_header_coupon_use_record);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void reLoad() {
	}

	@Override
	public void loadMore() {
	}

	@Override
	public void onRefresh() {
	}
}
