/*
 * Small read-only 3x3 view that highlights the points of a given pattern, with no lines. The grid
 * uses the shorter side, so in a non-square view it sits in the top-left square.
 */
package com.rensafen.zhonghengbao.screenLock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 已绘制图案的小预览（九宫格）
 */
public class ScreenLockPreview extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> mPoints = new ArrayList<Integer>();

    public ScreenLockPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The points are copied into this view's own list, so later changes to the caller's list do
     * not affect the preview.
     */
    public void setPreview(List<Integer> points) {
        mPoints.clear();
        mPoints.addAll(points);
        invalidate();
    }

    public void resetPreview() {
        mPoints.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each cell is a third of the shorter side, and dots have a quarter-cell radius.
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        for (int point = 1; point <= 9; point++) {
            mPaint.setColor(mPoints.contains(point) ? Color.parseColor("#2D7BE5") : Color.parseColor("#CCCCCC"));
            canvas.drawCircle(((point - 1) % 3 + 0.5f) * cell, ((point - 1) / 3 + 0.5f) * cell, cell / 4, mPaint);
        }
    }
}
