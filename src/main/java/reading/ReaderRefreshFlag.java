/*
 * A process-wide boolean behind an eagerly created singleton. Once set, it stays true until some
 * caller passes false to setChanged.
 */
package reading;

/** Set when something outside the reader changed what it shows; the reader redraws on its next resume. */
public class ReaderRefreshFlag {
    private static final ReaderRefreshFlag sInstance = new ReaderRefreshFlag();

    private boolean changed;

    public static ReaderRefreshFlag getInstance() {
        return sInstance;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
