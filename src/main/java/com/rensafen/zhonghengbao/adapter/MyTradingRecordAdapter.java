/*
 * Record adapter for account transactions. It shows the transaction type name and amount, dated by
 * createDate, and the available balance after the transaction as the state.
 */
package com.rensafen.zhonghengbao.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 交易记录（类型、金额、时间、交易后可用余额）
 */
public class MyTradingRecordAdapter extends BaseRecordAdapter {

    public MyTradingRecordAdapter(Context context, List<Map<String, String>> dataList) {
        super(context, dataList);
    }

    @Override
    protected String dateKey() {
        return "createDate";
    }

    @Override
    protected String title(Map<String, String> item) {
        return item.get("typeName");
    }

    @Override
    protected String money(Map<String, String> item) {
        return yuan(item.get("money"));
    }

    @Override
    protected String state(Map<String, String> item) {
        // The balance after the transaction, not the transaction amount, fills the state column.
        return "可用余额 " + yuan(item.get("useableMoney"));
    }
}
