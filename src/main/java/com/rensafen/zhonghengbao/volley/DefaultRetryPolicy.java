/*
 * Tracks one request's retry count and current timeout. BasicNetwork calls retry after each socket
 * timeout, and retry throws the given error once the count passes the limit.
 */
package com.rensafen.zhonghengbao.volley;

/**
 * 默认重试策略：超时按倍数增长，超过次数后抛出最后的错误
 */
public class DefaultRetryPolicy implements RetryPolicy {
    private int mCurrentTimeoutMs;
    private int mCurrentRetryCount;
    private final int mMaxNumRetries;
    private final float mBackoffMultiplier;

    public DefaultRetryPolicy() {
        // Defaults are 2500 ms, one retry and multiplier 1. The first timeout allows a second
        // attempt; the second timeout throws.
        this(2500, 1, 1f);
    }

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        mCurrentTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        mCurrentRetryCount++;
        // Adds the timeout times the multiplier, so 2500 ms with 1f becomes 5000 ms.
        mCurrentTimeoutMs += (int) (mCurrentTimeoutMs * mBackoffMultiplier);
        if (mCurrentRetryCount > mMaxNumRetries) {
            throw error;
        }
    }
}
