// Stand-in for the cloud note sync service (no account server here): deletes wait in a queue and are recorded to LOG.
package cloud;

import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;

public class CloudNoteSync {
    private static final CloudNoteSync sInstance = new CloudNoteSync();
    /** deletes not yet sent: "type:bookKey:recordKey" */
    public final ArrayList<String> pendingDeletes = new ArrayList<>();

    public static CloudNoteSync getInstance() {
        return sInstance;
    }

    /** type 1 = bookmarks, 2 = notes */
    public synchronized void deleteRecords(int type, String bookKey, ArrayList<String> keys) {
        for (String key : keys) {
            pendingDeletes.add(type + ":" + bookKey + ":" + key);
        }
        LOG.I("CloudNote", "delete " + type + " " + bookKey + " " + keys);
    }
}
