/*
 * A plain FrameLayout with only the constructor that layout inflation uses. It adds no layout or
 * drawing of its own.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The reader's container of the read-end ad view (ads never fill here, so it stays empty). */
public class AdFrameLayout extends FrameLayout {

    public AdFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** the reader that would hand the ad view its events (no ad fills) */
    public void setFragment(Fragment fragment) {
    }
}
