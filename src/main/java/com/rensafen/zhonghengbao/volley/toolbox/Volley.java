package com.rensafen.zhonghengbao.volley.toolbox;

import android.content.Context;

import com.rensafen.zhonghengbao.volley.RequestQueue;

/**
 * 创建请求队列
 */
public class Volley {
    private static final int THREAD_POOL_SIZE = 4;

    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue(new BasicNetwork(new HurlStack()), THREAD_POOL_SIZE);
    }
}
