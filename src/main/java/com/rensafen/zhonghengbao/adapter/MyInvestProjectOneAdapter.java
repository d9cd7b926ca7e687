/*
 * Record adapter for the investment-records tab. It dates rows by investDate and shows the project
 * title and invested amount with the annual rate. The loanStatus code is mapped to a bidding-stage
 * label.
 */
package com.rensafen.zhonghengbao.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 我的投资：投资记录（标的、投资金额、投资时间、标的状态）
 */
public class MyInvestProjectOneAdapter extends BaseRecordAdapter {

    public MyInvestProjectOneAdapter(Context context, List<Map<String, String>> dataList) {
        super(context, dataList);
    }

    @Override
    protected String dateKey() {
        return "investDate";
    }

    @Override
    protected String title(Map<String, String> item) {
        return item.get("title");
    }

    @Override
    protected String money(Map<String, String> item) {
        // For example, investMoney "1000" and yearRate "12" show the yuan-formatted amount, two
        // spaces, then "12%".
        return yuan(item.get("investMoney")) + "  " + item.get("yearRate") + "%";
    }

    @Override
    protected String state(Map<String, String> item) {
        // String.valueOf turns a missing status into the text "null", which falls to the default
        // "". A switch on a null String would throw instead. Codes 2, 8 and 9 share the bidding
        // label, and any unlisted code shows blank.
        switch (String.valueOf(item.get("loanStatus"))) {
            case "2":
            case "8":
            case "9":
                return "投标中";
            case "3":
                return "已满标";
            case "4":
                return "放款中";
            case "5":
                return "还款中";
            case "6":
                return "已完成";
            case "7":
                return "已流标";
            default:
                return "";
        }
    }
}
