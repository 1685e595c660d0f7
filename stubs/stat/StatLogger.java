// Stand-in for the analytics server: a click is recorded to LOG only.
package stat;

import com.torbedor.iReader.tools.LOG;

public class StatLogger {

    public static void logClick(String pageType, String pageName, String pageKey, String resType, String resName,
                                String blockType, String blockName, Object extra) {
        LOG.I("StatLogger", pageType + "|" + pageName + "|" + pageKey + "|" + resType + "|" + resName + "|" + blockType + "|" + blockName);
    }
}
