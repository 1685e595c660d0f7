/*
 * Logs start events through LOG and launches the next screen; nothing is stored.
 */
package h7;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.tools.LOG;

/** How the app was started, and the start of the first screen (analytics go to LOG). */
public class ReadStatistics {

    /** 1: started by a link (scheme). */
    public static void setStartType(int type) {
        LOG.I("ReadStatistics", "start type " + type);
    }

    /** Starts the first screen after the welcome screen. */
    public static void start(Activity activity, Intent intent) {
        // Logged before the launch, so the line appears even if startActivity throws.
        LOG.I("ReadStatistics", "start " + intent.getComponent());
        activity.startActivity(intent);
    }
}
