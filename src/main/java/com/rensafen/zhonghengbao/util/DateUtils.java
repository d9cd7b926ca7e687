/*
 * Date formatting helpers: one formats the current date in two Chinese-locale styles, and four
 * turn a millisecond timestamp string into text at set precisions.
 */
package com.rensafen.zhonghengbao.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 时间日期转换工具类 */

public class DateUtils {

    /**
     * Throwing here keeps the class static-only, even if the constructor is reached by reflection.
     */
    private DateUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static String getDate() {
        DateFormat df1 = DateFormat.getDateInstance(DateFormat.LONG,
                new Locale("zh", "CN"));
        DateFormat df2 = DateFormat.getDateTimeInstance(DateFormat.LONG,
                DateFormat.FULL, new Locale("zh", "CN"));

        L.e(df1.format(new Date()));
        L.e(df2.format(new Date()));
        // Both formatted strings go only to L.e; callers always get an empty string.
        return "";
    }

    /**
     * 时间长格式
     */
    public static String getLongDate(String s) {
        long l = 0;
        try {
            // A null or non-numeric string leaves l at 0, so the result is the epoch start in the
            // default time zone rather than an error.
            l = Long.parseLong(s);
        } catch (Exception e) {
        }
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(l);
    }

    /**
     * 时间长格式
     */
    public static String getLongDate1(String s) {
        long l = 0;
        try {
            l = Long.parseLong(s);
        } catch (Exception e) {
        }
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(l);
    }

    public static String getLongDate2(String s) {
        long l = 0;
        try {
            l = Long.parseLong(s);
        } catch (Exception e) {
        }
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Same parse and zero fallback as getLongDate; only year, month and day are shown.
        return format.format(l);
    }

    public static String getLongDate3(String s) {
        long l = 0;
        try {
            l = Long.parseLong(s);
        } catch (Exception e) {
        }
        DateFormat format = new SimpleDateFormat("yyyy-MM");
        return format.format(l);
    }

}
