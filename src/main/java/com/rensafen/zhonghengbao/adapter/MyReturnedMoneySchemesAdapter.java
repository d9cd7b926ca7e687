/*
 * Record adapter for repayment schedules. Each row shows principal and interest with the period
 * number, dated by repayDate. Each month header adds that month's receivable amount, looked up in
 * the dayMap JSON by the same month string the base adapter derives.
 */
package com.rensafen.zhonghengbao.adapter;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 回款计划（标的、本金+利息、回款日、期数），组头为月份和该月应收（dayMap：月份 → 金额）
 */
public class MyReturnedMoneySchemesAdapter extends BaseRecordAdapter {
    /**
     * Keyed by the exact month text from month(), so keys must match that format to be found.
     */
    private JSONObject mDayMap;

    public MyReturnedMoneySchemesAdapter(Context context, List<Map<String, String>> dataList, JSONObject dayMap) {
        super(context, dataList);
        mDayMap = dayMap;
    }

    /**
     * The map is replaced before restore(dataList) calls notifyDataSetChanged, so the redrawn
     * headers already use the new sums.
     */
    public void restore(List<Map<String, String>> dataList, JSONObject dayMap) {
        mDayMap = dayMap;
        restore(dataList);
    }

    @Override
    protected String dateKey() {
        return "repayDate";
    }

    @Override
    protected String title(Map<String, String> item) {
        return item.get("title");
    }

    @Override
    protected String money(Map<String, String> item) {
        return "本金" + yuan(item.get("capital")) + " 利息" + yuan(item.get("interest"));
    }

    @Override
    protected String state(Map<String, String> item) {
        return "第" + item.get("period") + "期";
    }

    @Override
    protected String header(String month) {
        // optString gives an empty string for an absent key, and a null map is treated the same
        // way. The header then shows the bare month. When a sum is present, the header becomes the
        // month, two spaces, the receivable label and the yuan-formatted sum.
        String sum = mDayMap == null ? "" : mDayMap.optString(month);
        return sum.isEmpty() ? month : month + "  应收 " + yuan(sum);
    }
}
