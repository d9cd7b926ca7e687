/*
 * Decodes a fetched image on the queue's worker thread using the requested bitmap config, shrinks
 * it to fit the size limits, and hands it to a listener on the delivery thread.
 */
package com.rensafen.zhonghengbao.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView.ScaleType;

import com.rensafen.zhonghengbao.volley.NetworkResponse;
import com.rensafen.zhonghengbao.volley.ParseError;
import com.rensafen.zhonghengbao.volley.Request;
import com.rensafen.zhonghengbao.volley.Response;

/**
 * 取一张图片并解码；maxWidth/maxHeight 为 0 时不缩放
 */
public class ImageRequest extends Request<Bitmap> {
    private final Response.Listener<Bitmap> mListener;
    private final int mMaxWidth;
    private final int mMaxHeight;
    private final Bitmap.Config mDecodeConfig;

    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                        ScaleType scaleType, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mListener = listener;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mDecodeConfig = decodeConfig;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = mDecodeConfig;
        // Bytes that cannot be decoded, including an empty body, give null and become a
        // ParseError.
        Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length, options);
        if (bitmap == null) {
            return Response.error(new ParseError(response));
        }
        // Scales only when a bounded side is too large, keeping the aspect ratio and never
        // enlarging. For example, 800x600 with limits 400x0 gives scale min(0.5, 1) = 0.5, so the
        // result is 400x300.
        if ((mMaxWidth > 0 && bitmap.getWidth() > mMaxWidth) || (mMaxHeight > 0 && bitmap.getHeight() > mMaxHeight)) {
            float scale = Math.min(mMaxWidth > 0 ? (float) mMaxWidth / bitmap.getWidth() : 1f,
                    mMaxHeight > 0 ? (float) mMaxHeight / bitmap.getHeight() : 1f);
            // Math.max(1, ...) stops a thin side from truncating to 0: 1000x2 with maxWidth 100
            // becomes 100x1.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Bitmap response) {
        mListener.onResponse(response);
    }
}
