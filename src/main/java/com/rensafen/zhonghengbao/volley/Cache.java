/*
 * Declares only the Entry record that HttpHeaderParser.parseCacheHeaders fills and
 * Response.success receives.
 */
package com.rensafen.zhonghengbao.volley;

import java.util.Map;

/**
 * 响应缓存；本应用的请求不走缓存，只保留缓存条目的结构
 */
public interface Cache {
    class Entry {
        public byte[] data;
        public String etag;
        public long serverDate;
        public long ttl;
        public long softTtl;
        public Map<String, String> responseHeaders;
    }
}
