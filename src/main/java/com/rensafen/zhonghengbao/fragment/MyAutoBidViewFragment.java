/*
 * Shows the user's auto-bid settings, read from the hosting MyAutoBidActivity's mData map, in
 * seven text views. The views are bound once in onCreateView, and updateView fills them both there
 * and again in onResume, so changes the activity makes to its map show on return. Nothing is
 * filled while the map is null.
 */
package com.rensafen.zhonghengbao.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.activity.MyAutoBidActivity;

import java.util.Map;

public class MyAutoBidViewFragment extends Fragment {
    private TextView tv_rank;
    private TextView tv_leaveMoney;
    private TextView tv_minMoney;
    private TextView tv_maxMoney;
    private TextView tv_rids;
    private TextView tv_timeLimit;
    private TextView tv_rate;
    private Map<String, String> mData = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_atuo_bid_view, container, false);
        initView(v);
        // The cast requires the host to be MyAutoBidActivity; any other activity throws
        // ClassCastException here.
        mData = ((MyAutoBidActivity) getActivity()).mData;
        if (mData != null) {
            updateView();
        }
        return v;
    }


    private void initView(View v) {
        tv_rank = (TextView) v.findViewById(R.id.tv_rank);
        tv_leaveMoney = (TextView) v.findViewById(R.id.tv_leaveMoney);
        tv_minMoney = (TextView) v.findViewById(R.id.tv_minMoney);
        tv_maxMoney = (TextView) v.findViewById(R.id.tv_maxMoney);
        tv_rids = (TextView) v.findViewById(R.id.tv_rids);
        tv_timeLimit = (TextView) v.findViewById(R.id.tv_timeLimit);
        tv_rate = (TextView) v.findViewById(R.id.tv_rate);
    }

    private void updateView() {
        // Joins the two values with a slash, e.g. rank 3 and count 10 show as "3/10".
        tv_rank.setText(mData.get("rank") + "/" + mData.get("count"));
        tv_leaveMoney.setText(mData.get("leaveMoney"));
        tv_minMoney.setText(mData.get("minMoney"));
        tv_maxMoney.setText(mData.get("maxMoney"));
        // Builds the repayment-type labels picked by the characters 1 to 4 found in rids, each
        // ending in a full-width comma, with at most two labels per line.
        StringBuilder sb = new StringBuilder();
        sb.append(mData.get("rids").contains("1") ? "先息后本，" : "");
        sb.append(mData.get("rids").contains("2") ? "等额本息，" : "");
        // The first two labels are 5 characters each, so length 10 means both are present, and a
        // third label must start a new line.
        if (sb.length() == 10 && (mData.get("rids").contains("3") || mData.get("rids").contains("4"))) {
            sb.append("\n");
        }
        sb.append(mData.get("rids").contains("3") ? "到期还本息，" : "");
        // The third label is 6 characters, so 11 means exactly one of the first two plus the third
        // and no break yet. E.g. rids "1,3,4" gives "先息后本，到期还本息，\n月息季本".
        if (sb.length() == 11 && !sb.toString().contains("\n") && (mData.get("rids").contains("4"))) {
            sb.append("\n");
        }
        sb.append(mData.get("rids").contains("4") ? "月息季本，" : "");
        // Drops the trailing comma of the last label appended.
        sb.deleteCharAt(sb.length() - 1);
        tv_rids.setText(sb.toString());
        tv_timeLimit.setText(mData.get("minTimeLimit") + "-" + mData.get("maxTimeLimit") + "个月");
        tv_rate.setText(mData.get("minRate") + "%-" + mData.get("maxRate") + "%");
    }

    @Override
    public void onResume() {
        super.onResume();
        mData = ((MyAutoBidActivity) getActivity()).mData;
        if (mData != null) {
            updateView();
        }
    }
}
