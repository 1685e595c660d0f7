/*
 * Static helpers that read device facts from the Android framework: screen size and density,
 * navigation bar height, memory state, network type and the app's version code. Most accept a null
 * Activity or Context and then fall back to the application resources or context through APP.
 * getBaseParams gathers the common report fields into one map, using Device.P2 and the version
 * code.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.content.pm.PackageManager;
import android.support.v4.util.ArrayMap;

public class DeviceInfor {

    /** Whether content may be laid out under translucent system bars (Android 4.4 and later). */
    public static boolean isCanImmersive(Context context) {
        // The context is not used; the answer depends only on the OS version, API 19 or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Height of the system navigation bar in pixels, 0 when unknown. */
    public static int getNavigationBarHeight(Activity activity) {
        Resources res = activity != null ? activity.getResources() : Resources.getSystem();
        // Looks up the framework's own dimension by name. The value is what the system defines,
        // not whether a bar is on screen now, and it is 0 only when the resource is missing.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** The app's version code from its package info; 0 when unknown. */
    public static int getAppVersionCode(Context context) {
        try {
            // Flag 0 asks for the basic package info only. versionCode is the int version code
            // from the manifest.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The screen width in pixels. */
    public static int DisplayWidth() {
        // Uses the application's resources, so it gives the width the app was configured with, not
        // that of a given window.
        return APP.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static float displayDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** The width in pixels of the activity's screen (its window's display metrics). */
    public static int DisplayWidth(Activity activity) {
        // A null activity falls back to the application resources.
        Resources res = activity != null ? activity.getResources() : APP.getResources();
        return res.getDisplayMetrics().widthPixels;
    }

    /** The height in pixels of the activity's screen. */
    public static int DisplayHeight(Activity activity) {
        Resources res = activity != null ? activity.getResources() : APP.getResources();
        return res.getDisplayMetrics().heightPixels;
    }

    /** The device has little memory (a low-RAM device, or the system reports memory is low now). */
    public static boolean isLowMemory(Activity activity) {
        Context context = activity != null ? activity : APP.getAppContext();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        // True if the device is classed as low-RAM, or if the system flagged memory as low when
        // getMemoryInfo last filled in the info.
        return manager.isLowRamDevice() || info.lowMemory;
    }

    /** The client's common parameters of a report: platform, client id, app version and model. */
    public static ArrayMap<String, String> getBaseParams(Context context) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // Example result: pc "android", p2 "" while no client id is set, version the code from the
        // package info (0 if it is unknown), and model Build.MODEL.
        params.put("pc", "android");
        params.put("p2", Device.P2);
        // A null context falls back to the application context, so the version is still found.
        params.put("version", String.valueOf(getAppVersionCode(context != null ? context : APP.getAppContext())));
        params.put("model", Build.MODEL);
        return params;
    }

    /** The network type right now (as Device.getNetType): -1 when there is no network. */
    public static int getNetTypeImmediately(Context context) {
        return Device.getNetType(context);
    }

    /** the device's maker and model, as the cloud names a reading device */
    public static String mBrand = Build.BRAND;
    public static String mModelNumber = Build.MODEL;
}
