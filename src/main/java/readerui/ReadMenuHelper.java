/*
 * Receives window-dismissed notices for the read menu and only writes a debug log line for each.
 */
package readerui;

import com.torbedor.iReader.tools.LOG;

/** Told when a reader window goes, so the read menu can follow. */
public class ReadMenuHelper {

    public void onWindowDismissed() {
        LOG.D("ReadMenuHelper", "window dismissed");
    }
}
