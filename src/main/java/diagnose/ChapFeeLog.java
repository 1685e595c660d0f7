/*
 * Keeps one shared logger that writes each chapter-fee step to LOG under the tag "ChapFeeLog";
 * callers reach it through getInstance().
 */
package diagnose;

import com.torbedor.iReader.tools.LOG;

/** A diagnostic trail of the chapter-fee steps of one request, written to the log. */
public class ChapFeeLog {
    private static final ChapFeeLog sInstance = new ChapFeeLog();

    public static ChapFeeLog getInstance() {
        return sInstance;
    }

    public void log(String step) {
        LOG.D("ChapFeeLog", step);
    }

    /** a new request starts its trail */
    public void reset() {
    }
}
