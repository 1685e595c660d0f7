// Stand-in for the plugin launcher: the dictionary and font plugins come from the plugin server,
// which is not here, so their pages cannot open and the reader says so.
package com.torbedor.iReader.Entrance;

import android.app.Activity;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

public class Plugin {

    /** the dictionary plugin's page */
    public static void startPluginDICT(Activity activity) {
        LOG.I("Plugin", "no dictionary plugin");
        APP.showToast(R.string.plugin_unavailable);
    }

    /** the font plugin's page (a font name to show first, and the caller's request code) */
    public static void startFont(Activity activity, String fontName, int requestCode) {
        LOG.I("Plugin", "no font plugin");
        APP.showToast(R.string.plugin_unavailable);
    }
}
