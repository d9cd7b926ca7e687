/*
 * Extends a circle progress view so that the values 101, 102 and 103 show a state label over a
 * full ring instead of the ordinary progress. getStateLabel maps the inherited progress value to
 * that label, and onDraw chooses between the inherited drawing and the labelled ring.
 */
package com.rensafen.zhonghengbao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * 标的进度环：0-100 为投标进度；101 自动投标中，102 已满标，103 已结束
 */
public class RoundProgressBarPro extends CircleProgress {
    public static final float STATE_AUTO_BID = 101;
    public static final float STATE_FULL = 102;
    public static final float STATE_CLOSED = 103;

    public RoundProgressBarPro(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 进度大于 100 时显示的状态文字
     */
    public String getStateLabel() {
        if (mProgress == STATE_AUTO_BID) {
            return "自动投标";
        } else if (mProgress == STATE_FULL) {
            return "已满标";
        } else if (mProgress == STATE_CLOSED) {
            return "已结束";
        }
        // Values 0-100, and any value other than the three states, give null, which sends onDraw
        // to the ordinary progress drawing.
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String state = getStateLabel();
        if (state == null) {
            super.onDraw(canvas);
        } else {
            // A state is drawn as a full ring, the same as progress 100, with the label on top.
            drawRing(canvas, 100);
            drawLabel(canvas, state);
        }
    }
}
