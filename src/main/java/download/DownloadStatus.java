/*
 * Counts running downloads under one lock; DownloadTask calls begin() on start and end() once,
 * when it leaves DownloadRecords, which keeps the count balanced.
 */
package download;

/** Whether any download runs (DownloadTask counts them). */
public class DownloadStatus {
    private static final DownloadStatus sInstance = new DownloadStatus();
    private int running;

    public static DownloadStatus getInstance() {
        return sInstance;
    }

    public synchronized boolean isRunning() {
        return running > 0;
    }

    synchronized void begin() {
        running++;
    }

    synchronized void end() {
        running--;
    }
}
