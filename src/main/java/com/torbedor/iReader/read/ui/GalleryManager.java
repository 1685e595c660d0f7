/*
 * Tracks one open image gallery on a book page and the page rectangle it covers, and routes key
 * and touch input to the engine while it is open. onPageReverse opens it and hide closes it, and
 * both redraw the page through the core. While it is showing, the reader can check isTouchInside,
 * pass one-finger touches to handleTouch, and take the TouchDetector for two-finger touches. The
 * back key and onPageTurned both close it.
 */
package com.torbedor.iReader.read.ui;

import android.graphics.Rect;
import android.view.KeyEvent;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import android.view.MotionEvent;

/**
 * An image gallery inside a book page: the engine reports it being paged (messages 90052-90054)
 * with its place on the page. It belongs to the page, so turning the page or the back key closes it.
 */
public class GalleryManager {
    private final LayoutCore mCore;
    /**
     * The rectangle is copied into this field rather than kept by reference, so a Rect the caller
     * reuses later cannot move the gallery's hit area.
     */
    private final Rect mRect = new Rect();
    private boolean mShowing;

    public GalleryManager(Activity_BookBrowser_TXT activity, LayoutCore core) {
        mCore = core;
    }

    /** The gallery at rect moved to image index of count (type 1 single, 2 double page; forward or back). */
    public void onPageReverse(Rect rect, int type, int index, int count, boolean forward) {
        // A null rect keeps the place from the last report, so later reports may omit it.
        if (rect != null) {
            mRect.set(rect);
        }
        mShowing = true;
        // Redraws the page without a full relayout, so the gallery shows at its new image.
        mCore.onRefreshPage(false);
    }

    public void onPageTurned() {
        hide();
    }

    public void hide() {
        // Only an open gallery is cleared, so repeated hide calls (every page turn) don't each
        // force a redraw.
        if (mShowing) {
            mShowing = false;
            mRect.setEmpty();
            mCore.onRefreshPage(false);
        }
    }

    /** The back key closes a gallery that is open. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key; otherwise it would also leave the reader while
        // only closing the gallery.
        if (mShowing && keyCode == KeyEvent.KEYCODE_BACK) {
            hide();
            return true;
        }
        return false;
    }

    /** Two-finger touches of an open gallery go to the engine, which zooms and pages its images. */
    public class TouchDetector {
        public boolean onTouchEvent(MotionEvent event) {
            // Sends the first and last pointers as the two points; with one finger down both pairs
            // are the same point.
            int last = event.getPointerCount() - 1;
            return mCore.onTouchEventBeforeGST((int) event.getX(0), (int) event.getY(0), (int) event.getX(last),
                    (int) event.getY(last), event.getActionMasked());
        }
    }

    private final TouchDetector mTouchDetector = new TouchDetector();

    /** The detector of two-finger touches while the gallery is open, else null. */
    public TouchDetector getTouchDetector() {
        // Returning null, rather than a detector that declines touches, tells the caller there is
        // no gallery to route to.
        return mShowing ? mTouchDetector : null;
    }

    /** The touch falls on the open gallery. */
    public boolean isTouchInside(MotionEvent event) {
        return mShowing && mRect.contains((int) event.getX(), (int) event.getY());
    }

    /** A one-finger touch of the open gallery goes to the engine; false when it is not taken. */
    public boolean handleTouch(MotionEvent event) {
        if (!mShowing) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        // The one point is sent twice so the engine gets the same two-point call as from the
        // TouchDetector.
        return mCore.onTouchEventBeforeGST(x, y, x, y, event.getActionMasked());
    }
}
