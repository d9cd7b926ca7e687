/*
 * Holds decoded bitmaps in memory, keyed by ImageLoader's cache key, and evicts the least recently
 * used ones once the total passes 8 MiB.
 */
package com.rensafen.zhonghengbao.volley.toolbox;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存图片缓存
 */
public class BitmapCache implements ImageLoader.ImageCache {
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Entries are sized in bytes so the limit counts memory: a 100x100 RGB_565 bitmap has
            // 200-byte rows, which makes 20000 bytes.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
