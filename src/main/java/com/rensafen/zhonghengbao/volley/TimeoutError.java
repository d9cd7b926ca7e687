/*
 * A VolleyError subtype declaring no members of its own.
 */
package com.rensafen.zhonghengbao.volley;

public class TimeoutError extends VolleyError {
	
}
