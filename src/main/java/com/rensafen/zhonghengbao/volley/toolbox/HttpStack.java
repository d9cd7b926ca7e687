/*
 * Declares one method that executes a Request with extra headers and returns an Apache
 * HttpResponse, throwing IOException or AuthFailureError.
 */
package com.rensafen.zhonghengbao.volley.toolbox;

import com.rensafen.zhonghengbao.volley.AuthFailureError;
import com.rensafen.zhonghengbao.volley.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

public interface HttpStack {
	public HttpResponse performRequest(Request<?> request,
			Map<String, String> additionalHeaders) throws IOException,
			AuthFailureError;
}
