/*
 * Exposes the library's tab strip under the app's own widget package and passes the XML
 * constructor's arguments straight to it.
 */
package com.rensafen.zhonghengbao.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 页签栏，由 com.astuetz.PagerSlidingTabStrip 实现
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
