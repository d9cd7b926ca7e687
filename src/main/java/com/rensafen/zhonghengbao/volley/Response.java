/*
 * Holds the outcome of a request: either a parsed result with its cache entry, or an error, built
 * only through the two static factories; the listener interfaces carry each kind to callers.
 */
package com.rensafen.zhonghengbao.volley;

public class Response<T> {
    /** 传递响应的回调接口。 */
    public interface Listener<T> {
        /** 被正确响应的。 */
        public void onResponse(T response);
    }
    
    /** 交付响应错误的回调接口。 */
    public interface ErrorListener {
        /**使用自定义错误交付错误 */
        public void onErrorResponse(VolleyError error);
    }

    

    /** 响应结果*/
    public final T result;
    /**
     * Null for error responses.
     */
    public final Cache.Entry cacheEntry;
    /**
     * Null for successful responses; isSuccess tests only this field.
     */
    public final VolleyError error;

    /** 是否为中间响应 */
    public boolean intermediate = false;

    /**
     * 返回一个成功的回复数据
     */
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry);
    }


    /**得到失败响应*/
    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(error);
    }

    /** 使用错误请求*/
    private Response(VolleyError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }

    /** 请求结果 */
    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    /** 没有错误即为成功 */
    public boolean isSuccess() {
        // A success built with a null result still counts as successful.
        return error == null;
    }
}
