/*
 * Converts dp values to whole pixels with the display metrics of the context's resources.
 */
package com.rensafen.zhonghengbao.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * 尺寸换算
 */
public class DensityUtils {

    /**
     * The cast truncates. At density 1.5, 10.5 dp is 15.75 px and returns 15.
     */
    public static int dp2px(Context context, float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                context.getResources().getDisplayMetrics());
    }
}
