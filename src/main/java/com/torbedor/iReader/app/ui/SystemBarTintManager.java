/*
 * Adds one full-width view of the status bar's height at the top of the activity's decor view and
 * shows, hides or colours it. The view is added in the constructor and never removed, so one
 * manager per activity is enough, as SystemBarUtil keeps it.
 */
package com.torbedor.iReader.app.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.tools.Util;

/**
 * Tints the status bar of a window laid out under it: a view of the bar's height on top of the
 * window's content.
 */
public class SystemBarTintManager {
    private final View mStatusBarView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        mStatusBarView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Util.getStatusBarHeight());
        params.gravity = Gravity.TOP;
        mStatusBarView.setLayoutParams(params);
        // Starts hidden until setStatusBarTintEnabled(true).
        mStatusBarView.setVisibility(View.GONE);
        decor.addView(mStatusBarView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintColor(int color) {
        mStatusBarView.setBackgroundColor(color);
    }
}
