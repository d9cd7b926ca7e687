/*
 * Draws a full background ring, then an arc that sweeps clockwise from the top for the progress
 * value, then the rounded percent text in the center. setProgress stores the value and asks for a
 * redraw. drawRing and drawLabel share one Paint and one rect and reset the paint style each time.
 */
package com.rensafen.zhonghengbao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 百分比圆环，进度 0-100
 */
public class CircleProgress extends View {
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF mRect = new RectF();
    protected float mProgress;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    protected void drawRing(Canvas canvas, float percent) {
        // The stroke is one twelfth of the width but at least 4 px, so a view 240 px wide gets 20.
        float stroke = Math.max(4, getWidth() / 12f);
        // The rect is inset by the stroke so that the arc stays inside the view.
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(Color.parseColor("#E8413C"));
        // The percent is clamped to 0-100; 25 sweeps 90 degrees, from 12 to 3 o'clock.
        canvas.drawArc(mRect, -90, 360 * Math.max(0, Math.min(100, percent)) / 100f, false, mPaint);
    }

    protected void drawLabel(Canvas canvas, String label) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#333333"));
        mPaint.setTextSize(getHeight() / 5f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative, so subtracting half of ascent plus descent centers the text
        // vertically.
        canvas.drawText(label, getWidth() / 2f, getHeight() / 2f - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawRing(canvas, mProgress);
        // The label is not clamped, so a progress of 120 shows a full ring and the text 120%.
        drawLabel(canvas, Math.round(mProgress) + "%");
    }
}
