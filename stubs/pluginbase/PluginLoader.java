// Stand-in for the plugin framework's loader of a named plugin (plugins come from the plugin server).
package pluginbase;

public class PluginLoader extends AbsPlugin {

    public PluginLoader(String pluginId) {
        super(pluginId);
    }
}
