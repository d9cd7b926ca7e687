/*
 * Touch view for drawing a gesture pattern on a 3x3 grid. A press clears the previous pattern, and
 * moves add each point whose hit circle the finger enters, once each. On release the ordered
 * points go to the listener, and its result colors the pattern as normal or error. The pattern
 * then stays frozen until the next press.
 */
package com.rensafen.zhonghengbao.screenLock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的九宫格：点 1-9 按行排列，点 n 的中心在第 (n-1)%3 列、第 (n-1)/3 行格子的正中；
 * 抬起手指时把连过的点交给 OnDrawFinishedListener，它返回 false 时连线显示为错误
 */
public class GestureLock extends View {

    public interface OnDrawFinishedListener {
        /**
         * Receives the view's own point list, which the next press clears. An implementation that
         * keeps the pattern must copy it. Returning false marks the drawing as an error.
         */
        boolean OnDrawFinished(List<Integer> passList);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> mPoints = new ArrayList<Integer>();
    private OnDrawFinishedListener mListener;
    /**
     * Set from the listener's answer on release and cleared by resetPoints. It picks the color
     * used in onDraw.
     */
    private boolean mError;
    /**
     * True after a release was reported. addPoint ignores input until the next press resets it.
     */
    private boolean mFinished;

    public GestureLock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDrawFinishedListener(OnDrawFinishedListener listener) {
        mListener = listener;
    }

    public void resetPoints() {
        mPoints.clear();
        mError = false;
        mFinished = false;
        invalidate();
    }

    private float centerX(int point) {
        // For a 300-pixel-wide view, point 5 gives ((4 % 3) + 0.5) * 100 = 150, the middle
        // column's center.
        return ((point - 1) % 3 + 0.5f) * getWidth() / 3f;
    }

    private float centerY(int point) {
        return ((point - 1) / 3 + 0.5f) * getHeight() / 3f;
    }

    private float radius() {
        // The hit radius is an eighth of the shorter side. On a 300x300 view that is 37.5, while
        // the drawn dot is half of it.
        return Math.min(getWidth(), getHeight()) / 8f;
    }

    /**
     * Returns 0 when the touch is in no circle. For example, (170,160) on a 300x300 view is 20 and
     * 10 from point 5's center, and 500 <= 1406.25 hits point 5.
     */
    private int pointAt(float x, float y) {
        float r = radius();
        for (int point = 1; point <= 9; point++) {
            float dx = x - centerX(point);
            float dy = y - centerY(point);
            if (dx * dx + dy * dy <= r * r) {
                return point;
            }
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press always starts from an empty, non-error pattern, even after a
                // finished one.
                resetPoints();
                addPoint(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                addPoint(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                addPoint(event.getX(), event.getY());
                // A release with no points, or with no listener set, is not reported, and the view
                // stays open to more input.
                if (!mPoints.isEmpty() && mListener != null) {
                    mFinished = true;
                    mError = !mListener.OnDrawFinished(mPoints);
                    invalidate();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void addPoint(float x, float y) {
        if (mFinished) {
            return;
        }
        int point = pointAt(x, y);
        // A point already in the pattern is skipped, so crossing it again adds nothing. Points
        // between two entered points are not filled in.
        if (point != 0 && !mPoints.contains(point)) {
            mPoints.add(point);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        int active = mError ? Color.parseColor("#E8413C") : Color.parseColor("#2D7BE5");
        mPaint.setStrokeWidth(r / 5);
        mPaint.setColor(active);
        // Lines join consecutive points in the order they were entered, so a pattern of n points
        // draws n-1 segments.
        for (int i = 1; i < mPoints.size(); i++) {
            canvas.drawLine(centerX(mPoints.get(i - 1)), centerY(mPoints.get(i - 1)),
                    centerX(mPoints.get(i)), centerY(mPoints.get(i)), mPaint);
        }
        for (int point = 1; point <= 9; point++) {
            // All nine dots are drawn every time. Selected dots use the pattern color and the rest
            // white.
            mPaint.setColor(mPoints.contains(point) ? active : Color.WHITE);
            canvas.drawCircle(centerX(point), centerY(point), r / 2, mPaint);
        }
    }
}
