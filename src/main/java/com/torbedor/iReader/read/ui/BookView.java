/*
 * Stands in for a surface callback by using ordinary view events. Attaching to a window reports
 * surfaceCreated, and detaching reports surfaceDestroyed. Every size change to a non-zero size
 * reports surfaceChanged with a null holder and format 0, so listeners must handle the null
 * holder.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.view.SurfaceHolder;

/** Holds the engine's main view and tells the reader when its drawing surface changes size. */
public class BookView extends FrameLayout {

    public interface SurfaceListener {
        void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

        void surfaceCreated();

        void surfaceDestroyed();
    }

    private SurfaceListener mSurfaceListener;

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSurfaceListener(SurfaceListener listener) {
        mSurfaceListener = listener;
        // A listener set after layout gets the current size at once, instead of waiting for the
        // next size change.
        if (listener != null && getWidth() > 0 && getHeight() > 0) {
            listener.surfaceChanged(null, 0, getWidth(), getHeight());
        }
    }

    /** The engine reported the book open (nothing here waits on it). */
    public void setCallOnJNIEventBookOpenSuccess(boolean call) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mSurfaceListener != null) {
            mSurfaceListener.surfaceCreated();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener hears of the destroy before super detaches the view.
        if (mSurfaceListener != null) {
            mSurfaceListener.surfaceDestroyed();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes, as in a collapsed layout, are not reported.
        if (mSurfaceListener != null && w > 0 && h > 0) {
            mSurfaceListener.surfaceChanged(null, 0, w, h);
        }
    }
}
