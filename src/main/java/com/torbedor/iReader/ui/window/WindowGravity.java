/*
 * Reuses WindowBase's bottom bar as a panel with a single content view whose vertical place can be
 * moved. setBodyView replaces whatever the bar held, and setBodyGravity rewrites the bar's layout
 * rules.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/** A panel holding one given view, at the bottom of the screen or where its gravity puts it. */
public class WindowGravity extends WindowBase {

    public WindowGravity(Context context) {
        super(context);
    }

    public void setBodyView(View body) {
        mButtomLayout.removeAllViews();
        addButtom(body);
    }

    public void setBodyGravity(int gravity) {
        // These parameters were made by newBar in WindowBase, which is why the cast to this
        // window's LayoutParams holds.
        LayoutParams params = (LayoutParams) mButtomLayout.getLayoutParams();
        // All three vertical rules are removed first. Otherwise an old rule would stay next to the
        // new one.
        params.removeRule(ALIGN_PARENT_BOTTOM);
        params.removeRule(ALIGN_PARENT_TOP);
        params.removeRule(CENTER_VERTICAL);
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        // Only the vertical part of gravity counts. Gravity.CENTER masks to CENTER_VERTICAL and
        // centres the panel, while BOTTOM, NO_GRAVITY or FILL_VERTICAL fall back to the bottom.
        params.addRule(vertical == Gravity.TOP ? ALIGN_PARENT_TOP : vertical == Gravity.CENTER_VERTICAL ? CENTER_VERTICAL : ALIGN_PARENT_BOTTOM);
        mButtomLayout.setLayoutParams(params);
    }
}
