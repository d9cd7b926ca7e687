/*
 * Base class for requests. It holds the method, URL, tag and cancel flag, and builds the POST body
 * from getParams as UTF-8 form encoding. RequestQueue calls parseNetworkResponse on a worker
 * thread, and ExecutorDelivery calls deliverResponse or deliverError on the delivery thread.
 */
package com.rensafen.zhonghengbao.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * 网络请求的基类：POST 时以表单方式发送 getParams()（UTF-8）
 */
public abstract class Request<T> {
    private static final String PARAMS_ENCODING = "UTF-8";

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;
    private Object mTag;
    /**
     * Volatile because cancel runs on the main thread while queue workers and the delivery task
     * read the flag.
     */
    private volatile boolean mCanceled;

    public Request(int method, String url, Response.ErrorListener listener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = listener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public Request<?> setTag(Object tag) {
        mTag = tag;
        return this;
    }

    public Object getTag() {
        return mTag;
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + PARAMS_ENCODING;
    }

    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        // No params means no body, so HurlStack sends the POST with neither a body nor a
        // Content-Type.
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder encoded = new StringBuilder();
        try {
            // Pairs follow the map's iteration order, and every key and value must be non-null for
            // URLEncoder. For example, {a=1 2, b=x&y} becomes a=1+2&b=x%26y.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (encoded.length() > 0) {
                    encoded.append('&');
                }
                encoded.append(URLEncoder.encode(entry.getKey(), PARAMS_ENCODING)).append('=')
                        .append(URLEncoder.encode(entry.getValue(), PARAMS_ENCODING));
            }
            return encoded.toString().getBytes(PARAMS_ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each call returns a new policy, so getTimeoutMs reads a fresh instance rather than the one
     * BasicNetwork updates.
     */
    public RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy();
    }

    public int getTimeoutMs() {
        return getRetryPolicy().getCurrentTimeout();
    }

    abstract protected Response<T> parseNetworkResponse(NetworkResponse response);

    abstract protected void deliverResponse(T response);

    /**
     * Runs on the delivery thread; with a null error listener the error is dropped.
     */
    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}
