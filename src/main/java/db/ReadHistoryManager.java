/*
 * Stores a last-opened time per book in the private "read_history" preferences.
 */
package db;

import android.content.Context;

import com.torbedor.iReader.app.APP;

/** When each shelf book (by its row id) was last opened. */
public class ReadHistoryManager {
    private static final ReadHistoryManager sInstance = new ReadHistoryManager();

    public static ReadHistoryManager getInstance() {
        return sInstance;
    }

    public void recordOpen(long bookRowId) {
        // Key is the row id as a decimal string, value the time in epoch milliseconds; a later
        // open overwrites it, and apply writes in the background.
        APP.getAppContext().getSharedPreferences("read_history", Context.MODE_PRIVATE).edit()
                .putLong(String.valueOf(bookRowId), System.currentTimeMillis()).apply();
    }
}
