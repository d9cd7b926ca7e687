package com.rensafen.zhonghengbao.volley;

/**
 * 响应无法解析
 */
@SuppressWarnings("serial")
public class ParseError extends VolleyError {
    /**
     * Keeps the raw response that could not be decoded.
     */
    public ParseError(NetworkResponse response) {
        super(response);
    }
}
