/*
 * A singleton over SPHelper whose putInt passes the value straight to SPHelper.setInt.
 */
package prefs;

import com.torbedor.iReader.DB.SPHelper;

/** Per-book counters (how a book was listened to), kept with the app's settings. */
public class BookPrefs extends SPHelper {
    private static final BookPrefs sInstance = new BookPrefs();

    public static BookPrefs getInstance() {
        return sInstance;
    }

    public void putInt(String key, int value) {
        setInt(key, value);
    }
}
