/*
 * Checked base exception for request failures. networkResponse is set only by the NetworkResponse
 * constructor and is null otherwise, so handlers must check it before reading the status or body.
 */
package com.rensafen.zhonghengbao.volley;

/**
 * Volley 请求错误的基类
 */
@SuppressWarnings("serial")
public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(String exceptionMessage) {
        super(exceptionMessage);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
