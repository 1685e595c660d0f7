package com.torbedor.iReader.read.ui;

import android.graphics.Rect;
import android.view.KeyEvent;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

/**
 * An image gallery inside a book page: the engine reports it being paged (messages 90052-90054)
 * with its place on the page. It belongs to the page, so turning the page or the back key closes it.
 */
public class GalleryManager {
    private final LayoutCore mCore;
    private final Rect mRect = new Rect();
    private boolean mShowing;

    public GalleryManager(Activity_BookBrowser_TXT activity, LayoutCore core) {
        mCore = core;
    }

    /** The gallery at rect moved to image index of count (type 1 single, 2 double page; forward or back). */
    public void onPageReverse(Rect rect, int type, int index, int count, boolean forward) {
        if (rect != null) {
            mRect.set(rect);
        }
        mShowing = true;
        mCore.onRefreshPage(false);
    }

    public void onPageTurned() {
        hide();
    }

    public void hide() {
        if (mShowing) {
            mShowing = false;
            mRect.setEmpty();
            mCore.onRefreshPage(false);
        }
    }

    /** The back key closes a gallery that is open. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mShowing && keyCode == KeyEvent.KEYCODE_BACK) {
            hide();
            return true;
        }
        return false;
    }
}
