/*
 * Builds a spinner progress dialog with a fixed loading message that the back key cannot cancel.
 */
package com.rensafen.zhonghengbao.util;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {

    // 创建加载数据的对话框
    public static ProgressDialog getProgressDialog(Context context) {
        // Each call builds a new, unshown dialog; the caller must show and dismiss it.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形的样式
        progressDialog.setMessage("正在请求数据，请稍后...");
        progressDialog.setIndeterminate(false);// 设置进度条是否为不明确
        progressDialog.setCancelable(false);// 设置进度条是否可以按退回键取消
        return progressDialog;
    }
}
