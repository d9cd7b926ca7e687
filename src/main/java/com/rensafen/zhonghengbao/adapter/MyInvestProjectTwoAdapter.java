/*
 * Record adapter for the held-claims tab. It dates rows by createDate, shows the claim amount, and
 * maps status codes 0 to 4 to transfer-state labels; any other code shows blank.
 */
package com.rensafen.zhonghengbao.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 我的投资：我的债权（标的、债权金额、时间、转让状态）
 */
public class MyInvestProjectTwoAdapter extends BaseRecordAdapter {

    public MyInvestProjectTwoAdapter(Context context, List<Map<String, String>> dataList) {
        super(context, dataList);
    }

    @Override
    protected String dateKey() {
        return "createDate";
    }

    @Override
    protected String title(Map<String, String> item) {
        return item.get("title");
    }

    @Override
    protected String money(Map<String, String> item) {
        return yuan(item.get("rightsMoney"));
    }

    @Override
    protected String state(Map<String, String> item) {
        // String.valueOf keeps a missing status from throwing in the switch. It becomes "null" and
        // shows an empty label.
        switch (String.valueOf(item.get("status"))) {
            case "0":
                return "持有中";
            case "1":
                return "转让中";
            case "2":
                return "已转让";
            case "3":
                return "已撤销";
            case "4":
                return "已买入";
            default:
                return "";
        }
    }
}
