/*
 * Static helpers for a random integer, an RSA signature over a map's values, and a compact
 * timestamp string.
 */
package com.rensafen.zhonghengbao.util;

import com.money.more.basil.Conts;
import com.money.more.utils.RSAUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseUtil {

	/**
	 * For 1 and 5 the result is 1, 2, 3 or 4.
	 */
	public static int createRandomNumber(int start, int end) {
		return (int) (start + Math.random() * (end - start));
	}

	// 请求数据，获取签名
	public static String getSignString(Map<String, String> map) {
		StringBuffer sb = new StringBuffer();
		Set<String> set = map.keySet();
		Iterator<String> ite = set.iterator();
		// Values are joined with no separator in the key set's iteration order, so the signature
		// depends on the map type.
		while (ite.hasNext()) {
			sb.append(map.get(ite.next()));
		}
		return RSAUtil.getInstance().signData(sb.toString(),
				Conts.getMddPrivateKey());
	}

	public static String getCurrentTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSS");
		return df.format(new Date());
	}

	public static String getLoanJsonList(List<Map<String, String>> list,
			Map<String, List<Map<String, String>>> secondMap) {
		return null;
	}

}
