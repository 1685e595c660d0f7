// Stand-in for the first dictionary plugin ("plugin_dict", downloaded from the plugin server):
// installed when its folder holds plugin.meta; DictWrapper reads the dictionary in its folder.
package dict;

import pluginbase.AbsPlugin;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DictPlugin extends AbsPlugin {
    public DictPlugin(String pluginId) {
        super(pluginId);
    }

    /** The Youdao dictionary's page for the word. */
    public static String generateYoudaoSearchUrl(String word) {
        try {
            return "https://dict.youdao.com/search?q=" + URLEncoder.encode(word, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
