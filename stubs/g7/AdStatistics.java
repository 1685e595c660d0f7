// Stand-in for the ad switch and ad analytics: the splash switch is on (the app's own splash shows,
// no ad fills it) and reports go to LOG.
package g7;

import com.torbedor.iReader.tools.LOG;

public class AdStatistics {

    public static boolean isSplashEnabled() {
        return true;
    }

    public static void report(String code, String text) {
        LOG.I("AdStatistics", code + " " + text);
    }

    public static void reportThirdAd(boolean enabled, boolean inTime) {
        LOG.I("AdStatistics", "third-party ad enabled " + enabled + ", in time " + inTime);
    }
}
