package com.rensafen.zhonghengbao.volley.toolbox;

import android.content.Context;

import com.rensafen.zhonghengbao.volley.RequestQueue;

/**
 * 创建请求队列
 */
public class Volley {
    /**
     * One worker: requests reach the server in the order the screens send them (a payment's remark
     * before the reload that follows it)
     */
    private static final int THREAD_POOL_SIZE = 1;

    public static RequestQueue newRequestQueue(Context context) {
        // The two-argument constructor delivers results on the main looper.
        return new RequestQueue(new BasicNetwork(new HurlStack()), THREAD_POOL_SIZE);
    }
}
