// Stand-in for the cloud bookmark service (no account server here): it hands deletes to the note sync queue.
package app.cloud;

import java.util.ArrayList;

import cloud.CloudNoteSync;

public class CloudMarkManager {
    private static final CloudMarkManager sInstance = new CloudMarkManager();

    public static CloudMarkManager getInstance() {
        return sInstance;
    }

    public void delete(int type, String bookKey, ArrayList<String> keys) {
        CloudNoteSync.getInstance().deleteRecords(type, bookKey, keys);
    }
}
