// Stand-in for the click-statistics service: clicks are recorded to LOG only.
package h9;

import com.torbedor.iReader.tools.LOG;

public class ClickStatistics {
    private static final ClickStatistics INSTANCE = new ClickStatistics();

    public static ClickStatistics getInstance() {
        return INSTANCE;
    }

    public void onClick(String event, String page) {
        LOG.I("ClickStatistics", event + " @" + page);
    }
}
