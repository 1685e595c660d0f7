package diagnose;

import com.torbedor.iReader.tools.LOG;

/** A diagnostic trail of the chapter-fee steps of one request; each line also goes to the log. */
public class ChapFeeLog {
    private static final ChapFeeLog sInstance = new ChapFeeLog();
    private final StringBuilder trail = new StringBuilder();

    public static ChapFeeLog getInstance() {
        return sInstance;
    }

    public synchronized void log(String step) {
        trail.append(step).append('\n');
        LOG.D("ChapFeeLog", step);
    }

    public synchronized void reset() {
        trail.setLength(0);
    }
}
