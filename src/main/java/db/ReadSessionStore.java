/*
 * Stores one end-of-session time in the private "read_session" preferences.
 */
package db;

import android.content.Context;

import com.torbedor.iReader.app.APP;

/** The reading session: flush() writes when it ended, as the reader closes. */
public class ReadSessionStore {
    private static final ReadSessionStore sInstance = new ReadSessionStore();

    public static ReadSessionStore getInstance() {
        return sInstance;
    }

    public void flush() {
        // commit writes synchronously, so the time is on disk before flush returns; each flush
        // overwrites the single "end" key.
        APP.getAppContext().getSharedPreferences("read_session", Context.MODE_PRIVATE).edit()
                .putLong("end", System.currentTimeMillis()).commit();
    }
}
