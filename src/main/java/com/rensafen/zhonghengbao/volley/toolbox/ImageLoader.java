/*
 * Loads a bitmap for a URL and hands it to an ImageListener. An invalid URL fails at once, a cache
 * hit is delivered synchronously, and a miss queues an ImageRequest whose result goes into the
 * cache before it reaches the listener. getImageListener builds a listener that shows a
 * placeholder, an error image or the loaded bitmap in one ImageView.
 */
package com.rensafen.zhonghengbao.volley.toolbox;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.rensafen.zhonghengbao.volley.RequestQueue;
import com.rensafen.zhonghengbao.volley.Response;
import com.rensafen.zhonghengbao.volley.VolleyError;

/**
 * 加载网络图片到 ImageView，先查内存缓存；地址为空或无效时显示出错图片
 */
public class ImageLoader {

    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    public interface ImageListener extends Response.ErrorListener {
        void onResponse(Bitmap bitmap);
    }

    private final RequestQueue mRequestQueue;
    private final ImageCache mCache;

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        mRequestQueue = queue;
        mCache = imageCache;
    }

    public static ImageListener getImageListener(final ImageView view, final int defaultImageResId,
                                                 final int errorImageResId) {
        // The placeholder is set when the listener is created, before get runs.
        view.setImageResource(defaultImageResId);
        return new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error image id of 0 keeps the placeholder on error.
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }

            @Override
            public void onResponse(Bitmap bitmap) {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        };
    }

    public void get(String requestUrl, ImageListener imageListener) {
        get(requestUrl, imageListener, 0, 0);
    }

    public void get(final String requestUrl, final ImageListener imageListener, int maxWidth, int maxHeight) {
        // Only http and https URLs pass. Null, empty or other schemes go to onErrorResponse on the
        // caller's thread.
        if (requestUrl == null || !(requestUrl.startsWith("http://") || requestUrl.startsWith("https://"))) {
            imageListener.onErrorResponse(new VolleyError("bad image url: " + requestUrl));
            return;
        }
        // The size prefix keeps different target sizes apart; get(url) uses 0x0 followed by the
        // URL.
        final String cacheKey = maxWidth + "x" + maxHeight + requestUrl;
        Bitmap cached = mCache.getBitmap(cacheKey);
        if (cached != null) {
            imageListener.onResponse(cached);
            return;
        }
        // Each miss queues its own request, even when the same key is already loading. The
        // listener also serves as the error listener.
        mRequestQueue.add(new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                mCache.putBitmap(cacheKey, response);
                imageListener.onResponse(response);
            }
        }, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, imageListener));
    }
}
