/*
 * Shows a modal loading dialog. The constructor sizes the window from the screen width, adds a
 * DialogView with a spinning image and gives the window a rounded, translucent background. The
 * back key cannot cancel the dialog; onKey instead passes back presses to an optional
 * OnKeyBackListener set through setOnKeyBackListener. Size, radius, color and the background
 * drawable are static fields, so each new instance overwrites the sizes and color, while the
 * drawable is built once and shared by every instance.
 */
package com.rensafen.zhonghengbao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.util.DensityUtils;
import com.rensafen.zhonghengbao.util.ScreenUtils;

public class MyProgress extends Dialog implements DialogInterface.OnKeyListener {

    private static int width;//宽度
    private static int height;//高度


    /**
     * Built only on the first getViewGradientDrawable call and reused after that, so the corner
     * radius and color of the first dialog stay for every later one.
     */
    private static GradientDrawable mGradientDrawable;
    private OnKeyBackListener mOnKeyBackListener;

    private static int cornerRadius;
    private boolean mFlag = false;
    private Context mContext;
    private DialogView mDialogView;
    private static int BACKGROUND_COLOR = Color.rgb(0, 0, 0);//背景颜色
    /**
     * An alpha of 230 out of 255 leaves the background slightly see-through; it is applied to the
     * shared drawable.
     */
    private final static int BACKGROUND_ALPHA = 230;
    private final static int TEXT_COLOR = Color.rgb(128, 128, 128);//字体颜色

    /**
     * 自定义dialog
     *
     * @param context
     */
    public MyProgress(Context context) {
        super(context);

        this.mContext = context;

        //根据context color_ID获取颜色
        BACKGROUND_COLOR = mContext.getResources().getColor(R.color.dialog_color);

        // Integer division runs before the multiplication: a 1080-pixel-wide screen gives
        // 1080/10*5 = 540 wide and 1080/12*3 = 270 high.
        width = ScreenUtils.getScreenWidth(context) / 10 * 5;
        height = ScreenUtils.getScreenWidth(context) / 12 * 3;
        cornerRadius = DensityUtils.dp2px(context,6);

        //Remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialogView = new DialogView(mContext);
        getWindow().addContentView(mDialogView, new ViewGroup.LayoutParams(width, height));

        // The drawable has to be the decor background first, because the next line changes its
        // alpha through getBackground.
        getWindow().getDecorView().setBackgroundDrawable(getViewGradientDrawable(cornerRadius));
        getWindow().getDecorView().getBackground().setAlpha(MyProgress.BACKGROUND_ALPHA);

        // Back presses still reach onKey, which is where callers react to them through
        // OnKeyBackListener.
        this.setCancelable(mFlag);//不可用“返回键”取消
        this.setOnKeyListener(this);
    }

    public void show(String text) {
        show();

        mDialogView.setText(text);
    }

    public void setOnKeyBackListener(OnKeyBackListener keyBackListener) {
        mOnKeyBackListener = keyBackListener;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mOnKeyBackListener != null) {
            mOnKeyBackListener.onKeyBackListener();
        }
        // Returning false leaves the key event unhandled here, and because the dialog is not
        // cancelable, a back press does not close it.
        return false;
    }

    /**
     * Content view: a centered LinearLayout that holds the inflated loading layout, whose image
     * view is set spinning.
     */
    class DialogView extends LinearLayout {
        private static final int INDEX0 = 0;
        private static final int INDEX1 = 1;
        private TextView mTextView;
        private ProgressBar mProgressBar;

        public DialogView(Context context) {
            super(context);

            initView();
        }

        private void initView() {
            setGravity(Gravity.CENTER);

            LinearLayout lineLayout = (LinearLayout) LinearLayout.inflate(getContext(),R.layout.zhb_dialog_loading, null);

            Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.login_rotate);
            LinearInterpolator lin = new LinearInterpolator();
            // A linear interpolator keeps the rotation at a constant speed, so each repeat joins
            // smoothly without easing.
            operatingAnim.setInterpolator(lin);
            lineLayout.findViewById(R.id.image).startAnimation(operatingAnim);

            addView(lineLayout);
        }

        public void setText(String text) {
        }


    }

    public static interface OnKeyBackListener {

        public void onKeyBackListener();

    }


    /**
     * 设置容器圆角背景
     *
     * @return
     */
    private static GradientDrawable getViewGradientDrawable(int radius) {
        if (null == mGradientDrawable) {
            mGradientDrawable = new GradientDrawable();
            mGradientDrawable.setCornerRadius(radius);
            mGradientDrawable.setColor(BACKGROUND_COLOR);
        }
        return mGradientDrawable;
    }

}
