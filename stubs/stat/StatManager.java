// Stand-in for the analytics server: an event is recorded to LOG only.
package stat;

import com.torbedor.iReader.tools.LOG;

public class StatManager {
    private static final StatManager sInstance = new StatManager();

    public static StatManager getInstance() {
        return sInstance;
    }

    public void logEvent(String event, String value) {
        LOG.I("StatManager", event + " " + value);
    }
}
