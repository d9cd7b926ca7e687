/*
 * Flattens one level of a JSON object into a mutable String map. Nested objects and arrays are not
 * recursed into and stay as JSON text.
 */
package com.rensafen.zhonghengbao.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON 工具
 */
public class JsonUtil {

    /**
     * 把 JSON 对象转成可修改的 Map：数字取其普通写法（1 而不是 1.0），null 转成 ""，
     * 嵌套的对象和数组保留其 JSON 文本
     */
    public static Map<String, String> toMap(JSONObject jsonObject) throws JSONException {
        // This is a HashMap, so its iteration order is not the JSON key order.
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);
            String text;
            if (value == JSONObject.NULL) {
                text = "";
            } else if (value instanceof Number) {
                // Going through BigDecimal drops trailing zeros and avoids exponent notation: 1.50
                // gives 1.5, and 100.0 gives 100.
                text = new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
            } else {
                text = value.toString();
            }
            map.put(key, text);
        }
        return map;
    }
}
