package com.torbedor.iReader.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.content.pm.PackageManager;

public class DeviceInfor {

    /** Whether content may be laid out under translucent system bars (Android 4.4 and later). */
    public static boolean isCanImmersive(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Height of the system navigation bar in pixels, 0 when unknown. */
    public static int getNavigationBarHeight(Activity activity) {
        Resources res = activity != null ? activity.getResources() : Resources.getSystem();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** The app's version code from its package info; 0 when unknown. */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The screen width in pixels. */
    public static int DisplayWidth() {
        return APP.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static float displayDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
