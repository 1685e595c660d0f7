// Stand-in for the offline download of online chapter books (a server): it keeps the keys of the
// downloads it runs; nothing starts one here, so none is running.
package k9;

import java.util.HashSet;
import java.util.Set;

public class OfflineBookManager {
    private static final OfflineBookManager sInstance = new OfflineBookManager();
    private final Set<String> mRunning = new HashSet<>();

    public static OfflineBookManager getInstance() {
        return sInstance;
    }

    public synchronized boolean isDownloading(String key) {
        return mRunning.contains(key);
    }

    public synchronized void cancelDownload(String key) {
        mRunning.remove(key);
    }
}
