/*
 * Reads the charset from response headers and builds the minimal cache entry that ImageRequest
 * attaches to a successful response.
 */
package com.rensafen.zhonghengbao.volley.toolbox;

import com.rensafen.zhonghengbao.volley.Cache;
import com.rensafen.zhonghengbao.volley.NetworkResponse;

import java.util.Map;

/**
 * 解析响应头
 */
public class HttpHeaderParser {

    /**
     * 取 Content-Type 中的 charset，没有时按 UTF-8
     */
    public static String parseCharset(Map<String, String> headers) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if ("Content-Type".equalsIgnoreCase(header.getKey())) {
                // The Content-Type name matches regardless of case. For text/html; charset=GBK the
                // pieces are text/html and charset=GBK, and GBK is returned.
                for (String param : header.getValue().split(";")) {
                    String[] pair = param.trim().split("=");
                    if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                        return pair[1];
                    }
                }
            }
        }
        return "UTF-8";
    }

    /**
     * 本应用不缓存响应：条目只记录数据和头，立即过期
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.responseHeaders = response.headers;
        // etag stays null, and ttl and softTtl stay 0.
        entry.serverDate = System.currentTimeMillis();
        return entry;
    }
}
