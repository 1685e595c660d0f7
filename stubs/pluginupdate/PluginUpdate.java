// Stand-in for the plugin framework's update check of a downloadable plugin (see pluginbase.AbsPlugin).
package pluginupdate;

public interface PluginUpdate {
    /** whether newestVersion is newer than the installed plugin */
    boolean hasUpdate(double newestVersion);
}
