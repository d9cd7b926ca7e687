/*
 * Checks that TimeUtils.getTime turns an end time into zero-padded hours, minutes and seconds.
 */
package com.rensafen.zhonghengbao.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class TimeUtilsTest {

    @Test
    public void countdownShowsHoursMinutesSecondsAndStopsAtZero() {
        // 26 h 3 min 9 s ahead, with 500 ms spare so seconds stay 09; hours above 24 aren't
        // wrapped.
        long end = System.currentTimeMillis() + ((26 * 60 + 3) * 60 + 9) * 1000L + 500;
        assertArrayEquals(new String[]{"26", "03", "09"}, TimeUtils.getTime(String.valueOf(end)));
        assertArrayEquals(new String[]{"00", "00", "00"},
                TimeUtils.getTime(String.valueOf(System.currentTimeMillis() - 1000)));
    }
}
