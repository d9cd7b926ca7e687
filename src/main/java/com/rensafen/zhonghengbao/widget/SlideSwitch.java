/*
 * Draws a toggle as a pill with a white knob. A click flips the stored state through setState,
 * which repaints and then tells the listener. Because of this, open() or close() also runs when
 * code sets the state, even to the value it already has.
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
 * 开关：点击切换；setState 每次都回调 open()/close()，即使状态没有变
 */
public class SlideSwitch extends View implements View.OnClickListener {

    public interface SlideListener {
        void open();

        void close();
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * The only state. onDraw reads it for the fill colour and the side the knob is on.
     */
    private boolean mOpen;
    private SlideListener mListener;

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setSlideListener(SlideListener listener) {
        mListener = listener;
    }

    public void setState(boolean open) {
        mOpen = open;
        // The repaint is requested before the listener runs. With no listener set, the state still
        // changes and is drawn.
        invalidate();
        if (mListener != null) {
            if (open) {
                mListener.open();
            } else {
                mListener.close();
            }
        }
    }

    @Override
    public void onClick(View v) {
        setState(!mOpen);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        mRect.set(0, 0, getWidth(), h);
        mPaint.setColor(mOpen ? Color.parseColor("#2EAE5B") : Color.parseColor("#BBBBBB"));
        // A corner radius of half the height makes both ends fully round.
        canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
        mPaint.setColor(Color.WHITE);
        // The knob's radius is 3 px less than half the height, which leaves a rim. In a 100×40
        // view the knob sits at x=20 when off and x=80 when on, with radius 17.
        canvas.drawCircle(mOpen ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 3, mPaint);
    }
}
