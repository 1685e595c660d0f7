/*
 * Positions a single content view at fixed pixel margins inside the full window and animates it in
 * from a chosen pivot. Callers build it with the rectangle, optionally set the pivot, then call
 * setBodyView before the enter animation runs, since onEnterAnimation does nothing while there is
 * no body.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;

/**
 * A bubble placed at a given spot of the screen (left, top, width, height in pixels). It grows
 * from its pivot, a point given as fractions of its size, and a tap beside it closes it.
 */
public class WindowSite extends AbsWindow {
    protected final int mLeft;
    protected final int mTop;
    protected final int mWindowWidth;
    protected final int mWindowHeight;
    /**
     * Pivot as fractions of the body's own size; the defaults put it at the middle of the top edge
     * (x 0.5, y 0).
     */
    protected float mPivotX = 0.5f;
    protected float mPivotY;
    protected View mBodyView;

    public WindowSite(Context context, int left, int top, int width, int height) {
        super(context);
        mLeft = left;
        mTop = top;
        mWindowWidth = width;
        mWindowHeight = height;
    }

    /**
     * Note the argument order: Y first, then X.
     */
    public void setWindowPivotY(float pivotY, float pivotX) {
        mPivotY = pivotY;
        mPivotX = pivotX;
    }

    /** The content; it is the window's first child. */
    public void setBodyView(View body) {
        if (mBodyView != null) {
            removeView(mBodyView);
        }
        mBodyView = body;
        // The body gets exactly the stored size, placed by left and top margins; index 0 keeps any
        // other children drawn above it.
        LayoutParams params = new LayoutParams(mWindowWidth, mWindowHeight);
        params.leftMargin = mLeft;
        params.topMargin = mTop;
        addView(body, 0, params);
    }

    @Override
    public void onEnterAnimation() {
        if (mBodyView == null || !mEnableAnimation) {
            return;
        }
        // Grows from 60% to full size around the pivot over 200 ms; for example pivot (0.5, 1)
        // grows upward from the bottom centre.
        ScaleAnimation grow = new ScaleAnimation(0.6f, 1f, 0.6f, 1f, ScaleAnimation.RELATIVE_TO_SELF, mPivotX,
                ScaleAnimation.RELATIVE_TO_SELF, mPivotY);
        grow.setDuration(200);
        mBodyView.startAnimation(grow);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            close();
        }
        // Every touch that reaches the window is consumed, which keeps the down event so the
        // matching up arrives here.
        return true;
    }
}
