/*
 * Error that BasicNetwork throws for HTTP 401 or 403; it carries the raw response.
 */
package com.rensafen.zhonghengbao.volley;

/**
 * 认证失败
 */
@SuppressWarnings("serial")
public class AuthFailureError extends VolleyError {
    public AuthFailureError() {
    }

    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
