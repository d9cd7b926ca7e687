/*
 * A NetworkError subtype whose two constructors pass straight to the superclass.
 */
package com.rensafen.zhonghengbao.volley;

public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
        super();
    }

    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
