/*
 * Static risk-notice page of project details. It only inflates its layout and holds no data.
 */
package com.rensafen.zhonghengbao.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensafen.zhonghengbao.R;

/**
 * 项目信息的第四页：风险提示（静态内容）
 */
public class ProjectDetails1_4Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_project_details1_4, container, false);
    }
}
