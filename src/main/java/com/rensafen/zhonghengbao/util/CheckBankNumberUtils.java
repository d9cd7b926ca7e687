/*
 * Checks a bank card number for length, digits only, and the Luhn checksum. It returns the text
 * "true" on success, so callers compare strings.
 */
package com.rensafen.zhonghengbao.util;

/**
 * 银行卡号校验（Luhn）
 */
public class CheckBankNumberUtils {

    /**
     * 卡号有效时返回 "true"，否则返回提示文字
     */
    public static String luhmCheck(String cardNo) {
        // A null number fails with the length message before any other check.
        if (cardNo == null || cardNo.length() < 15 || cardNo.length() > 19) {
            return "银行卡号长度必须在15到19位之间";
        }
        if (!cardNo.matches("\\d+")) {
            return "银行卡号只能为数字";
        }
        int sum = 0;
        boolean doubled = false;
        // Digits are walked from the right, doubling every second one and subtracting 9 when the
        // result exceeds 9. For 4111111111111111, the fifteen ones give 8 + 14 = 22, and the
        // leading 4 doubled gives 8, for 30. That is divisible by 10, so the number passes.
        for (int i = cardNo.length() - 1; i >= 0; i--) {
            int digit = cardNo.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0 ? "true" : "银行卡号校验失败，请检查卡号";
    }
}
