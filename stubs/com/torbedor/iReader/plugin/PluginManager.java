// Stand-in for the plugin installer's ad part: the ad plugin is not shipped, so nothing is installed.
package com.torbedor.iReader.plugin;

import com.torbedor.iReader.tools.LOG;

public class PluginManager {

    public static void installAdPlugin(String name) {
        LOG.I("PluginManager", "no ad plugin to install: " + name);
    }
}
