package com.rensafen.library_photoview.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可缩放的 ImageView，由 uk.co.senab.photoview.PhotoView 实现
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
