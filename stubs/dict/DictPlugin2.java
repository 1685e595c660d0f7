// Stand-in for the dictionary plugin 2 ("plugin_dict2", downloaded from the plugin server):
// installed when its folder holds plugin.meta; its engine looks words up in the folder's dict.txt
// (the format DictWrapper describes) and credits the name in plugin.meta.
package dict;

import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.dict.TranslateWordListener;
import com.torbedor.iReader.plugin.PluginRely;

import pluginbase.AbsPlugin;

public class DictPlugin2 extends AbsPlugin {
    public DictPlugin2(String pluginId) {
        super(pluginId);
    }

    public PluginRely.IDict getDict() {
        return new PluginRely.IDict() {
            @Override
            public void translateWord(String word, TranslateWordListener listener) {
                DictWrapper.lookUp(mDir + DictWrapper.DICT_FILE_NAME, word, listener);
            }

            @Override
            public String translateSupportBy() {
                Meta meta = getMeta();
                return meta == null ? "" : meta.mName;
            }
        };
    }

    /** The dictionary engine (getDict), or null when the plugin is not installed. */
    public PluginRely.IDict getDictEngine() {
        return isInstall(0, false) ? getDict() : null;
    }

    /** The installed plugin's description (its version), or null when it is not installed. */
    public Meta getPlugin() {
        return getMeta();
    }

    /** Opens the plugin's dictionary for the highlight menu. */
    public void loadDict() {
        DictWrapper.initDict(mDir, true);
    }

    /** Closes the plugin's dictionary (loadDict opens it again). */
    public void release() {
        DictWrapper.initDict(null, false);
    }
}
