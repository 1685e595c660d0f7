/*
 * Plugin helper statics: the folder a plugin is installed in on disk, a list of newest plugin
 * versions fetched from the plugin server, and a closing-screen animation. The version list is
 * requested asynchronously the first time it is needed and kept in a static once it has been
 * parsed.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;

public class PluginUtil {
    /** the plug-in server's list (plug-in id: newest version), once it was had */
    private static JSONObject sNewestList;

    /** The folder a downloaded plugin is installed in, ending with a separator. */
    public static String getPlugDir(String pluginId) {
        // Example: the plugin id "dict" gives <filesDir>/plugins/dict/.
        return APP.getAppContext().getFilesDir().getAbsolutePath() + "/plugins/" + pluginId + "/";
    }

    /** The newest version on the plugin server's list; 0 while the list has not been had (it is asked for then). */
    public static double getPluginNewestVersion(String pluginId) {
        if (sNewestList == null) {
            askNewestList();
            return 0;
        }
        // fastjson's getDoubleValue gives 0 for an id that is not in the list, so 0 means either
        // not listed or list not yet had.
        return sNewestList.getDoubleValue(pluginId);
    }

    private static void askNewestList() {
        PluginRely.getUrlString(false, URL.appendURLParam(URL.URL_PLUGIN_LIST), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object reply, Object... args) {
                try {
                    // Only event 5 carries the reply string; after a failure or a parse error
                    // sNewestList stays null, so the next call asks again.
                    if (event == 5) {
                        sNewestList = JSON.parseObject((String) reply);
                    }
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
        }, null);
    }

    /** The closing screen leaves to the right. */
    public static void activityRightInRightOut(Activity activity) {
        activity.overridePendingTransition(0, R.anim.slide_out_right);
    }
}
