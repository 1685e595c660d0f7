// Stand-in for the cloud sync server: a refresh after the catalogue closes is recorded to LOG only.
package sync;

import com.torbedor.iReader.tools.LOG;

public class SyncManager {
    private static final SyncManager sInstance = new SyncManager();

    public static SyncManager getInstance() {
        return sInstance;
    }

    public void refresh(Object callback) {
        LOG.I("SyncManager", "refresh");
    }
}
