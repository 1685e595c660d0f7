/*
 * Both methods only record a timed log mark; they run no start-up work.
 */
package t9;

import com.torbedor.iReader.tools.LOG;

/** Start-up work put off until after the first screen; this build defers none yet. */
public class InitTasks {

    public static void init() {
        LOG.time("InitTasks init");
    }

    public static void start() {
        LOG.time("InitTasks start");
    }
}
