/*
 * Fragment that only inflates a fixed layout explaining that auto-bidding is off. It holds no
 * state and makes no requests.
 */
package com.rensafen.zhonghengbao.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensafen.zhonghengbao.R;

/**
 * 自动投标未开启时的说明
 */
public class MyAutoBidOffFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_auto_bid_off, container, false);
    }
}
