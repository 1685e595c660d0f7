// Stand-in for the plugin framework's loader: the handle of a downloadable plugin by id (the two
// dictionary plugins), or null for a plugin it does not know.
package com.torbedor.iReader.plugin;

import dict.DictPlugin;
import dict.DictPlugin2;
import pluginbase.AbsPlugin;

public class PluginFactory {
    public static AbsPlugin createPlugin(String pluginId) {
        if ("plugin_dict2".equals(pluginId)) {
            return new DictPlugin2(pluginId);
        }
        if ("plugin_dict".equals(pluginId)) {
            return new DictPlugin(pluginId);
        }
        return null;
    }
}
