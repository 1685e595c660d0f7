// Stand-in for the plugin framework's update check of a downloadable plugin: compares the plugin
// server's newest version with the installed plugin.meta (pluginbase.AbsPlugin.hasUpdate).
package pluginupdate;

import pluginbase.AbsPlugin;

public class PluginUpdater extends AbsPlugin implements PluginUpdate {

    public PluginUpdater(String pluginId) {
        super(pluginId);
    }
}
