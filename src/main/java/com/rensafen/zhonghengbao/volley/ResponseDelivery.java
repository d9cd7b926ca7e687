/*
 * Declares how a request's parsed response or error is posted; one overload also takes a Runnable.
 */
package com.rensafen.zhonghengbao.volley;

public interface ResponseDelivery {
	public void postResponse(Request<?> request, Response<?> response);

	public void postResponse(Request<?> request, Response<?> response,
			Runnable runnable);

	public void postError(Request<?> request, VolleyError error);

}
