/*
 * Logs at error level under one fixed tag, and logs a null message as the text null.
 */
package com.rensafen.zhonghengbao.util;

import android.util.Log;

/**
 * 日志
 */
public class L {
    private static final String TAG = "zhonghengbao";

    public static void e(String msg) {
        Log.e(TAG, msg == null ? "null" : msg);
    }
}
