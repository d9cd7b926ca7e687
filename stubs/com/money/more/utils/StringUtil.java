/*
 * Stand-in for the Moneymoremore (乾多多) payment SDK's string helper.
 */
package com.money.more.utils;

public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
