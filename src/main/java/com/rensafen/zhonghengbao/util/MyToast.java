/*
 * Shows short or long toasts through one private helper. The helper skips a null context and shows
 * a null text as an empty toast.
 */
package com.rensafen.zhonghengbao.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示；页面已关闭（context 为空）时不提示
 */
public class MyToast {

    public static void showShort(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, int resId) {
        // The context is checked here as well, because getString needs the context before show can
        // test it.
        if (context != null) {
            show(context, context.getString(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void showLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String text, int duration) {
        if (context != null) {
            Toast.makeText(context, text == null ? "" : text, duration).show();
        }
    }
}
