package reopen;

/** A pending request to reopen the book: whether to go on reading it or to close it. */
public class ReopenState {
    private static final ReopenState sInstance = new ReopenState();

    private boolean pending;
    private boolean goOn;

    public static ReopenState getInstance() {
        return sInstance;
    }

    public boolean isPending() {
        return pending;
    }

    /** true: keep the book open; false: close it */
    public boolean isContinue() {
        return goOn;
    }

    public void clear() {
        pending = false;
        goOn = false;
    }
}
