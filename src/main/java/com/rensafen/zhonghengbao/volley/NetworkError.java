package com.rensafen.zhonghengbao.volley;

/**
 * 网络错误
 */
@SuppressWarnings("serial")
public class NetworkError extends VolleyError {
    public NetworkError() {
        super();
    }

    /**
     * Wraps the I/O exception as the cause; networkResponse stays null.
     */
    public NetworkError(Throwable cause) {
        super(cause);
    }
}
