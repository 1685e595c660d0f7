package feelog;

import log.DrmLogger;

/**
 * The fee trace of chapter orders; it writes to the same fee log as {@link DrmLogger}.
 * clear() drops the lines not yet written and starts a new trace.
 */
public class FeeLogger {
    private static final FeeLogger sInstance = new FeeLogger();
    private final StringBuilder mLines = new StringBuilder();

    public static FeeLogger getInstance() {
        return sInstance;
    }

    public synchronized void clear() {
        mLines.setLength(0);
    }

    public synchronized void log(String line) {
        mLines.append(line).append('\n');
        DrmLogger.instance().log(line);
    }
}
