/*
 * Declares current timeout, retry count and a retry step that may throw.
 */
package com.rensafen.zhonghengbao.volley;

/**
 * 请求的重试策略
 */
public interface RetryPolicy {

    public int getCurrentTimeout();

  
    public int getCurrentRetryCount();

    public void retry(VolleyError error) throws VolleyError;
}
