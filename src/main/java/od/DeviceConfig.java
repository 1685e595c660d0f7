/*
 * Keeps shared screen facts in static fields and reads the display cut-out of the activity in
 * front. getScreenInsets fills a left, top, right, bottom array and records hasCutout and
 * cutoutTop. The two padding helpers return that same array. apply lets the window draw into the
 * cut-out.
 */
package od;

import android.content.res.Resources;
import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import com.torbedor.iReader.app.APP;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DeviceConfig {
    /**
     * Read once at class load from the system configuration; a smallest width of 600dp or more
     * counts as a tablet.
     */
    public static boolean isTablet = Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;

    /** Extra padding on the right of bottom panels, in pixels. */
    public static int extraPaddingRight;

    /** The screen has a display cut-out (a notch), as last seen by getScreenInsets. */
    public static boolean hasCutout;
    /** The cut-out's top inset in pixels, as last seen by getScreenInsets (0 without a cut-out). */
    public static int cutoutTop;

    /** Left, top, right and bottom display-cutout insets of the activity in front, in pixels. */
    public static int[] getScreenInsets() {
        int[] insets = new int[4];
        Activity activity = APP.getCurrActivity();
        // Before Android 9, or with no activity in front, all four insets stay 0 and the shared
        // fields keep their last values.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = windowInsets == null ? null : windowInsets.getDisplayCutout();
            if (cutout != null) {
                insets[0] = cutout.getSafeInsetLeft();
                insets[1] = cutout.getSafeInsetTop();
                insets[2] = cutout.getSafeInsetRight();
                insets[3] = cutout.getSafeInsetBottom();
            }
            // Null window insets, as for a view not yet attached, leave hasCutout and cutoutTop
            // unchanged. Otherwise a notch with a top inset of 80 gives {0, 80, 0, 0}, hasCutout
            // true and cutoutTop 80.
            if (windowInsets != null) {
                hasCutout = cutout != null;
                cutoutTop = insets[1];
            }
        }
        return insets;
    }

    /** Lets a full-screen window reach into the display cut-out on Android 9+. */
    public static void apply(Window window, View contentView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            // SHORT_EDGES lets the window lay out into a cut-out on the short edges of the screen.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
    }

    /** The cut-out insets (getScreenInsets), by which the highlight menu is narrowed. */
    public static int[] getScreenPadding() {
        return getScreenInsets();
    }

    /** The cut-out insets (getScreenInsets), by which the idea bubble keeps off the edges. */
    public static int[] getEdgeInsets() {
        return getScreenInsets();
    }
}
