/*
 * Remembers saved chapter paths in memory only; nothing is read from disk, so each run starts
 * empty.
 */
package download;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The chapter files that ChapterDownloadManager has saved in this run, by path. */
public class ChapterStore {
    private static final ChapterStore sInstance = new ChapterStore();
    /**
     * Synchronized so that add and contains can run on different threads.
     */
    private final Set<String> saved = Collections.synchronizedSet(new HashSet<String>());

    public static ChapterStore getInstance() {
        return sInstance;
    }

    public boolean contains(String path) {
        return saved.contains(path);
    }

    void add(String path) {
        saved.add(path);
    }
}
