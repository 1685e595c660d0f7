/*
 * A shared facade: log() hands each line to DrmLogger.instance() unchanged, and getInstance()
 * always returns the same object.
 */
package feelog;

import log.DrmLogger;

/**
 * The fee trace of chapter orders; it writes to the same fee log as {@link DrmLogger}.
 * clear() starts a new trace (it keeps no lines of its own).
 */
public class FeeLogger {
    private static final FeeLogger sInstance = new FeeLogger();

    public static FeeLogger getInstance() {
        return sInstance;
    }

    public void clear() {
    }

    public void log(String line) {
        DrmLogger.instance().log(line);
    }
}
