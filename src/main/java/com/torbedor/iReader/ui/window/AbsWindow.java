package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Base of the reader's windows. WindowControl builds one, gives it its id, lays it over the
 * screen and runs onEnterAnimation; dismissing runs close(), which removes it at once or after
 * its close animation.
 */
public class AbsWindow extends RelativeLayout {

    /** An enter or close animation is running. */
    public boolean animing;
    public boolean isImmersive;
    public boolean noPaddingTop;
    /** Set by WindowControl once build has run. */
    public boolean mBuilt;
    public boolean mEnableAnimation = true;
    public ListenerWindowStatus mListenerWindowStatus;

    public AbsWindow(Context context) {
        super(context);
    }

    public AbsWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Creates the content; WindowControl calls it once, before the window is first shown. */
    public void build(int status) {
    }

    public void addRoot(View view) {
        addView(view);
    }

    public void enableAnimation() {
        mEnableAnimation = true;
    }

    public void disableAnimation() {
        mEnableAnimation = false;
    }

    public void enableFocus() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    public void disableFocus() {
        clearFocus();
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    public void setListenerWindowStatus(ListenerWindowStatus listener) {
        mListenerWindowStatus = listener;
    }

    /** Whether (x, y), in this window's coordinates, falls on its content. */
    public boolean contains(float x, float y) {
        return x >= 0 && y >= 0 && x < getWidth() && y < getHeight();
    }

    public View getBottomView() {
        return null;
    }

    public void onEnterAnimation() {
    }

    /** Without an animation of its own the window goes at once. */
    public void onCloseAnimation() {
        closeWithoutAnimation();
    }

    public void close() {
        if (mEnableAnimation) {
            onCloseAnimation();
        } else {
            closeWithoutAnimation();
        }
    }

    /** Removes the window from the screen and reports onClosed once. */
    public void closeWithoutAnimation() {
        animing = false;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(this);
        if (mListenerWindowStatus != null) {
            mListenerWindowStatus.onClosed(getId());
        }
    }
}
