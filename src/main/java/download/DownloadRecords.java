/*
 * Maps each running DownloadTask's key to the task; DownloadTask adds itself on start and removes
 * itself when it ends or is cancelled.
 */
package download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The downloads that run now, by key. */
public class DownloadRecords {
    private static final DownloadRecords sInstance = new DownloadRecords();
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    public static DownloadRecords getInstance() {
        return sInstance;
    }

    /** the running download of this key, or null */
    public DownloadTask find(String key) {
        return key == null ? null : tasks.get(key);
    }

    void add(DownloadTask task) {
        tasks.put(task.key, task);
    }

    /** true when the task was running */
    boolean remove(DownloadTask task) {
        // Removes only if this exact task is mapped, so it returns true at most once per task, and
        // a stale task never drops a newer one under the same key.
        return tasks.remove(task.key, task);
    }
}
