/*
 * Reads and writes typed values in one private SharedPreferences file that every caller shares.
 * Writes use commit, which blocks until the value is stored, and its result is ignored. A missing
 * key reads as an empty string, as 0, or as the caller's int default. Reading a key that was
 * stored under another type throws ClassCastException.
 */
package com.rensafen.zhonghengbao.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class PreferencesUtils {
    private static final String PREFERENCE_NAME = "zhonghengbao";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return get(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return get(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).commit();
    }

    public static long getLong(Context context, String key) {
        return get(context).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        get(context).edit().putLong(key, value).commit();
    }
}
