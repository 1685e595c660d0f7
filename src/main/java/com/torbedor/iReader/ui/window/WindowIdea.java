/*
 * Hands its rectangle on to WindowSite. The second constructor can switch the opening animation
 * off through mEnableAnimation.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;

/** The idea bubble over a paragraph or the page. */
public class WindowIdea extends WindowSite {

    public WindowIdea(Context context, int left, int top, int width, int height) {
        super(context, left, top, width, height);
    }

    /** animate false: the bubble appears without growing (a bubble with no ideas in it yet). */
    public WindowIdea(Context context, int left, int top, int width, int height, boolean animate) {
        super(context, left, top, width, height);
        // The flag is set after super returns, so it is in place before the window is shown.
        mEnableAnimation = animate;
    }
}
