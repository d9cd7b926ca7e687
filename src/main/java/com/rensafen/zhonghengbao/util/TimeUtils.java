/*
 * Parses millisecond timestamp strings: a countdown split into hours, minutes and seconds, and a
 * lenient number parse.
 */
package com.rensafen.zhonghengbao.util;

public class TimeUtils {

	/**
	 * 时间格式转换
	 */
	public static String[] getTime(String end_time) {
		long endlong = Long.parseLong(end_time);
		// 当前系统时间戳 毫秒单位
		long sysTime = System.currentTimeMillis();

		long chaTime = endlong - sysTime;

		if (chaTime < 0) {
			return new String[] { "00", "00", "00" };
		} else {
			long day = chaTime / (1000 * 60 * 60 * 24);
			// The day terms cancel, so days fold into hours: 26 h 5 min 3 s left yields 26, 05,
			// 03.
			long hour = chaTime / (60 * 60 * 1000) - day * 24 + day * 24;
			long min = ((chaTime / (60 * 1000)) - hour * 60);
			long s = (chaTime / 1000 - hour * 60 * 60 - min * 60);

			return new String[] { hour < 10 ? "0" + hour : hour + "",
					min < 10 ? "0" + min : min + "",
					s < 10 ? "0" + s : s + "" };
		}
	}

	// 检查是否是纯数字
	public static long checkIsNumber(String str) {
		// Non-numeric or null input returns 0, the same as "0".
		long digist = 0;
		try {
			digist = Long.parseLong(str);
		} catch (Exception e) {
		}
		return digist;
	}
}
