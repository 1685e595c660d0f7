/*
 * Holds one shared flag that a search sets and other code reads.
 */
package bookdownload;

/** Whether a full-text search of a book is running. */
public class FullTextSearch {
    private static final FullTextSearch sInstance = new FullTextSearch();
    /**
     * volatile, so a value set on one thread is seen at once by readers on other threads.
     */
    private volatile boolean running;

    public static FullTextSearch getInstance() {
        return sInstance;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}
