/*
 * A singleton whose query methods always return false and whose clear has an empty body. Callers
 * therefore never see a pending request or a continue.
 */
package reopen;

/**
 * A pending request to reopen the book: whether to go on reading it or to close it. Nothing in
 * this app asks for one, so none is ever pending.
 */
public class ReopenState {
    private static final ReopenState sInstance = new ReopenState();

    public static ReopenState getInstance() {
        return sInstance;
    }

    public boolean isPending() {
        return false;
    }

    /** true: keep the book open; false: close it */
    public boolean isContinue() {
        return false;
    }

    public void clear() {
    }
}
