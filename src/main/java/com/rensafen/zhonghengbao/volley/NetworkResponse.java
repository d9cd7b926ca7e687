package com.rensafen.zhonghengbao.volley;

import java.util.Collections;
import java.util.Map;

/**
 * 网络请求返回的原始数据
 */
public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        // headers is never null; a missing map becomes an empty immutable one.
        this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
    }
}
