/*
 * Formats strings or doubles as text with two decimals and HALF_UP rounding, and parses strings to
 * doubles. Bad input gives zero instead of an exception.
 */
package com.rensafen.zhonghengbao.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字工具
 */
public class NumberUtils {

    /**
     * 保留两位小数，'.' 作小数点、不分组；无法解析时为 "0.00"
     */
    public static String getTwoNumber(String number) {
        try {
            // HALF_UP turns 2.345 into 2.35. A null or non-numeric string such as abc throws
            // inside the try and gives 0.00.
            return new BigDecimal(number.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            return "0.00";
        }
    }

    public static String getTwoNumber(double number) {
        // NaN and the infinities cannot become a BigDecimal, so they are mapped to 0.00 first.
        if (Double.isNaN(number) || Double.isInfinite(number)) {
            return "0.00";
        }
        // Double.toString keeps the short decimal form, so 2.675 rounds to 2.68. new
        // BigDecimal(2.675) would expand the binary value just below 2.675 and give 2.67.
        return new BigDecimal(Double.toString(number)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 转成数字，空或无法解析时为 0
     */
    public static double checkIsNumber(String number) {
        try {
            return Double.parseDouble(number.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
