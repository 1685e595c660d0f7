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
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
