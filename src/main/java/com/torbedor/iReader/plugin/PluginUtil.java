package com.torbedor.iReader.plugin;

import android.app.Activity;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.app.APP;

public class PluginUtil {
    /** The folder a downloaded plugin is installed in, ending with a separator. */
    public static String getPlugDir(String pluginId) {
        return APP.getAppContext().getFilesDir().getAbsolutePath() + "/plugins/" + pluginId + "/";
    }

    /** The newest version on the plugin server's list. That list is not here, so no newer version is known. */
    public static double getPluginNewestVersion(String pluginId) {
        return 0;
    }

    /** The closing screen leaves to the right. */
    public static void activityRightInRightOut(Activity activity) {
        activity.overridePendingTransition(0, R.anim.slide_out_right);
    }
}
