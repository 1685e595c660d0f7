// Stand-in for the downloadable-plugin installer (plugins come from the plugin server): a plugin
// counts as installed when its files are in its folder.
package plugin;

import com.torbedor.iReader.plugin.PluginUtil;

import java.io.File;

public class PluginInstaller {

    private final String mPluginId;

    public PluginInstaller(String pluginId) {
        mPluginId = pluginId;
    }

    /** The files carry no version here, so any installed plugin meets minVersion. */
    public boolean isInstall(double minVersion, boolean unused) {
        String[] files = new File(PluginUtil.getPlugDir(mPluginId)).list();
        return files != null && files.length > 0;
    }
}
