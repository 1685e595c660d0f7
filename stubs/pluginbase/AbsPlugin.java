// Stand-in for the plugin framework's handle on a downloadable plugin (plugins come from the plugin
// server, which is not here): a plugin is installed when its folder holds plugin.meta, lines of
// key=value: version (a number) and name.
package pluginbase;

import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.tools.FILE;

public class AbsPlugin {
    protected final String mDir;

    public AbsPlugin(String pluginId) {
        mDir = PluginUtil.getPlugDir(pluginId);
    }

    /** The installed plugin's plugin.meta, or null when it is not installed. */
    public Meta getMeta() {
        String text = FILE.read(mDir + "plugin.meta");
        if (text == null) {
            return null;
        }
        Meta meta = new Meta();
        for (String line : text.split("\r?\n")) {
            if (line.startsWith("version=")) {
                meta.mVersion = Double.parseDouble(line.substring(8).trim());
            } else if (line.startsWith("name=")) {
                meta.mName = line.substring(5).trim();
            }
        }
        return meta;
    }

    public boolean isInstall(double minVersion, boolean unused) {
        Meta meta = getMeta();
        return meta != null && meta.mVersion >= minVersion;
    }

    /** Whether newestVersion is newer than the installed plugin. */
    public boolean needUpdate(double newestVersion) {
        Meta meta = getMeta();
        return meta != null && meta.mVersion < newestVersion;
    }

    /** The installed plugin's version, 0 when it is not installed. */
    public double getCurrVersion() {
        Meta meta = getMeta();
        return meta == null ? 0 : meta.mVersion;
    }

    public boolean hasUpdate(double newestVersion) {
        return needUpdate(newestVersion);
    }

    public static class Meta {
        public double mVersion;
        public String mName = "";

        public double getVersion() {
            return mVersion;
        }
    }
}
