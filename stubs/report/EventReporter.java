// Stand-in for the ad event report service: events are recorded to LOG only.
package report;

import android.content.Context;

import com.torbedor.iReader.tools.LOG;

import java.util.Map;

public class EventReporter {
    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void report(Context context, int type, Map<String, String> params) {
        LOG.I("EventReporter", type + " " + params);
    }
}
