// Stand-in for the analytics server: a menu-bar click is recorded to LOG only.
package stat;

import com.torbedor.iReader.tools.LOG;

public class StatHelper {

    public static void report(String pageType, String pageName, String pageKey, String resType, String resName,
                              String blockType, String blockName, Object extra) {
        LOG.I("StatHelper", pageType + "|" + pageName + "|" + pageKey + "|" + resType + "|" + resName + "|" + blockType + "|" + blockName);
    }
}
