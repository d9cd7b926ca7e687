/*
 * Base adapter for StickyListHeaders record lists that are grouped by month. Each row map supplies
 * a date under dateKey(); subclasses turn the row into title, money and state text. The month
 * string derived from that date is both the header text and, through its hash, the header id.
 * Adjacent rows with the same month therefore share one sticky header. The adapter holds the
 * caller's list by reference, so callers change that list and notify, or swap it with restore.
 */
package com.rensafen.zhonghengbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.util.DateUtils;
import com.rensafen.zhonghengbao.util.NumberUtils;

import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 按月分组的记录列表：每行标题、金额、日期和状态，组头为月份
 */
public abstract class BaseRecordAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    protected final Context mContext;
    /**
     * The same list object the caller passed in, not a copy. Changes the caller makes to it show
     * up after notifyDataSetChanged.
     */
    protected List<Map<String, String>> mDataList;

    public BaseRecordAdapter(Context context, List<Map<String, String>> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    /**
     * 换成新的数据并刷新列表
     */
    public void restore(List<Map<String, String>> dataList) {
        // The reference is replaced first, so the refresh that follows reads the new rows.
        mDataList = dataList;
        notifyDataSetChanged();
    }

    /** 行的日期（毫秒）所在的键 */
    protected abstract String dateKey();

    protected abstract String title(Map<String, String> item);

    protected abstract String money(Map<String, String> item);

    protected abstract String state(Map<String, String> item);

    /**
     * Hook for subclasses to decorate the month text. By default it returns the month unchanged.
     */
    protected String header(String month) {
        return month;
    }

    /**
     * A missing or empty date gives an empty month. Such rows then share one header with blank
     * text instead of reaching DateUtils.
     */
    protected String month(int position) {
        String date = mDataList.get(position).get(dateKey());
        return date == null || date.isEmpty() ? "" : DateUtils.getLongDate3(date);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled. All four texts are set on every call so a reused row never shows
        // stale values.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.zhb_inflate_list_item_record, parent, false);
        }
        Map<String, String> item = mDataList.get(position);
        String date = item.get(dateKey());
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(title(item));
        ((TextView) convertView.findViewById(R.id.tv_money)).setText(money(item));
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(
                date == null || date.isEmpty() ? "" : DateUtils.getLongDate2(date));
        ((TextView) convertView.findViewById(R.id.tv_state)).setText(state(item));
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.zhb_inflate_sticky_header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_header)).setText(header(month(position)));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows whose month strings are equal get equal ids. Consecutive rows of one month
        // therefore fall under a single header.
        return month(position).hashCode();
    }

    /**
     * Prefixes the yuan sign to the text NumberUtils.getTwoNumber gives for the raw value.
     */
    protected static String yuan(String value) {
        return "￥" + NumberUtils.getTwoNumber(value);
    }
}
