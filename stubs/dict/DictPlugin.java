// Stand-in for the first dictionary plugin ("plugin_dict", downloaded from the plugin server):
// installed when its folder holds plugin.meta; DictWrapper reads the dictionary in its folder.
package dict;

import pluginbase.AbsPlugin;

public class DictPlugin extends AbsPlugin {
    public DictPlugin(String pluginId) {
        super(pluginId);
    }
}
