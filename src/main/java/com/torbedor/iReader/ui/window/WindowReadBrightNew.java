/*
 * Adds an init that also shows or hides the night switch of the brightness panel.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.view.View;

/** The brightness panel of the read menu; its night switch can be left out. */
public class WindowReadBrightNew extends WindowReadBright {

    public WindowReadBrightNew(Activity activity) {
        super(activity);
    }

    public void init(int max, int min, int cur, int step, boolean auto, boolean showNight) {
        init(max, min, cur, step, auto);
        // GONE rather than INVISIBLE, so the other items in the row take up its space.
        mNightSwitch.setVisibility(showNight ? View.VISIBLE : View.GONE);
    }
}
