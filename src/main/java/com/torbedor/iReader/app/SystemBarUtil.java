/*
 * Static helpers that change an activity window's system bars: the navigation bar through the
 * decor view's system UI flags, and a status-bar tint kept per activity. getSystemBar creates or
 * reuses the activity's SystemBarTintManager in a weak map. The setSystemBarEnabled(Activity)
 * overload therefore only acts after getSystemBar has run for that activity. The map's weak keys
 * let a destroyed activity and its manager be dropped.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.view.View;

public class SystemBarUtil {

    /** The navigation bar's colour as the system first drew it. */
    public static int defaultNavigationBarColor;

    public static void setDefaultNavigationBarColor(int color) {
        defaultNavigationBarColor = color;
    }

    /** Hides the navigation bar until the user swipes it in. */
    public static void closeNavigationBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // ORs into the current flags so other system UI flags already on the decor view stay as
        // they were; IMMERSIVE_STICKY lets a swipe show the bar only for a while.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** one tint per activity window */
    private static final java.util.WeakHashMap<Activity, com.torbedor.iReader.app.ui.SystemBarTintManager> sTints = new java.util.WeakHashMap<>();

    /**
     * Lays the window out under a translucent status bar, tinted black; the tint starts shown when
     * enabled and a status bar shows (a full-screen window has none to tint).
     */
    public static com.torbedor.iReader.app.ui.SystemBarTintManager getSystemBar(Activity activity, boolean enabled) {
        activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Reusing the stored manager matters: each new SystemBarTintManager adds another view to
        // the decor view.
        com.torbedor.iReader.app.ui.SystemBarTintManager manager = sTints.get(activity);
        if (manager == null) {
            manager = new com.torbedor.iReader.app.ui.SystemBarTintManager(activity);
            sTints.put(activity, manager);
        }
        manager.setStatusBarTintColor(0xFF000000);
        // Example: enabled is true but the window has FLAG_FULLSCREEN set, so the AND is nonzero
        // and the tint stays hidden.
        manager.setStatusBarTintEnabled(enabled && (activity.getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
        return manager;
    }

    /** Shows or hides the status bar tint; nothing without a tint manager. */
    public static void setSystemBarEnabled(com.torbedor.iReader.app.ui.SystemBarTintManager manager, boolean enabled) {
        if (manager != null) {
            manager.setStatusBarTintEnabled(enabled);
        }
    }

    /** The window stops drawing under the status bar. */
    public static void setSystemBarNoFull(Activity activity) {
        activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /** Shows or hides the status bar tint of the activity's window (getSystemBar). */
    public static void setSystemBarEnabled(Activity activity, boolean enabled) {
        // sTints.get gives null for an activity that never went through getSystemBar, and the
        // overload then does nothing.
        setSystemBarEnabled(sTints.get(activity), enabled);
    }

    /** Brings the navigation bar back while a menu is open (closeNavigationBar hides it again). */
    public static void openNavigationBarForShowMenu(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Clears only the two flags closeNavigationBar sets, leaving the rest of the visibility
        // flags untouched.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
    }
}
