/*
 * Turns one request into a NetworkResponse. It calls the HttpStack, reads the full body and the
 * headers, and maps HTTP statuses and I/O failures onto VolleyError subclasses. Only socket
 * timeouts loop back for another attempt, up to the limit of the request's retry policy; every
 * other outcome returns or throws on the first pass.
 */
package com.rensafen.zhonghengbao.volley.toolbox;

import com.rensafen.zhonghengbao.volley.AuthFailureError;
import com.rensafen.zhonghengbao.volley.Network;
import com.rensafen.zhonghengbao.volley.NetworkError;
import com.rensafen.zhonghengbao.volley.NetworkResponse;
import com.rensafen.zhonghengbao.volley.NoConnectionError;
import com.rensafen.zhonghengbao.volley.Request;
import com.rensafen.zhonghengbao.volley.RetryPolicy;
import com.rensafen.zhonghengbao.volley.ServerError;
import com.rensafen.zhonghengbao.volley.TimeoutError;
import com.rensafen.zhonghengbao.volley.VolleyError;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 通过 HttpStack 执行请求，按请求的重试策略重试
 */
public class BasicNetwork implements Network {
    private final HttpStack mHttpStack;

    public BasicNetwork(HttpStack httpStack) {
        mHttpStack = httpStack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        // The policy is fetched once so that its retry count and timeout build up across passes of
        // the loop.
        RetryPolicy retryPolicy = request.getRetryPolicy();
        while (true) {
            try {
                HttpResponse httpResponse = mHttpStack.performRequest(request,
                        Collections.<String, String>emptyMap());
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                Map<String, String> headers = new HashMap<String, String>();
                // When a header name repeats, the last value seen is kept.
                for (Header header : httpResponse.getAllHeaders()) {
                    headers.put(header.getName(), header.getValue());
                }
                // The body is read for error statuses too, so the thrown errors carry the server's
                // response.
                byte[] data = entityToBytes(httpResponse.getEntity());
                NetworkResponse networkResponse = new NetworkResponse(statusCode, data, headers);
                // Any status outside 200-299 throws and is not retried: 401 and 403 give
                // AuthFailureError, and others such as 304 or 500 give ServerError.
                if (statusCode < 200 || statusCode > 299) {
                    if (statusCode == 401 || statusCode == 403) {
                        throw new AuthFailureError(networkResponse);
                    }
                    throw new ServerError(networkResponse);
                }
                return networkResponse;
            } catch (SocketTimeoutException e) {
                // retry throws TimeoutError once the limit is passed, which ends the loop;
                // otherwise the loop runs again.
                retryPolicy.retry(new TimeoutError());
            } catch (ConnectException e) {
                throw new NoConnectionError(e);
            } catch (IOException e) {
                throw new NetworkError(e);
            }
        }
    }

    private static byte[] entityToBytes(HttpEntity entity) throws IOException {
        // A missing entity or stream gives an empty array, so this method never returns null.
        if (entity == null || entity.getContent() == null) {
            return new byte[0];
        }
        InputStream in = entity.getContent();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when a read throws.
            in.close();
        }
    }
}
