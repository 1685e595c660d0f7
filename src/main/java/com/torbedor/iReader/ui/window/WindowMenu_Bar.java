/*
 * Offers WindowBase's three View constructors, so the bar can also be inflated with attributes,
 * and adds a redraw hook.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Base of the bar menus (the read menu extends it); holds the red-dot callback type. */
public class WindowMenu_Bar extends WindowBase {

    /** Decides whether the red dot of the button with this action id shows. */
    public interface IRedPointListener {
        void onViewShow(int id, View redPoint);
    }

    public WindowMenu_Bar(Context context) {
        super(context);
    }

    public WindowMenu_Bar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowMenu_Bar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The eye-protect setting changed: the bar is drawn again with it. */
    public void refreshEyeProtectImage() {
        // Only schedules a redraw. No views are rebuilt or measured again.
        invalidate();
    }
}
