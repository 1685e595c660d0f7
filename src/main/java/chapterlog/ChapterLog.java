/*
 * Singleton that joins the steps of the current fetch into one string, separated by " > ", and
 * logs the whole string after each step.
 */
package chapterlog;

import com.torbedor.iReader.tools.LOG;

/** The trace of one chapter fetch: beginTrace starts a new one, each step is logged with the steps before it. */
public class ChapterLog {
    private static final ChapterLog sInstance = new ChapterLog();
    private final StringBuilder mTrace = new StringBuilder();

    public static ChapterLog getInstance() {
        return sInstance;
    }

    /**
     * Synchronized like trace, so a reset cannot land in the middle of an append from another
     * thread.
     */
    public synchronized void beginTrace() {
        mTrace.setLength(0);
    }

    public synchronized void trace(String step) {
        // No separator goes before the first step: "open" then "parse" logs "open", then "open >
        // parse".
        if (mTrace.length() > 0) {
            mTrace.append(" > ");
        }
        mTrace.append(step);
        LOG.I("ChapterLog", mTrace.toString());
    }
}
