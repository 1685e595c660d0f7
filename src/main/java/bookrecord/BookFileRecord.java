/*
 * Stores the current wall-clock time in the preferences, under a key built from the file path.
 */
package bookrecord;

import com.torbedor.iReader.DB.SPHelper;

/**
 * When each book file was last read (the shelf sorts by it).
 */
public class BookFileRecord {
    private static final BookFileRecord sInstance = new BookFileRecord();

    public static BookFileRecord getInstance() {
        return sInstance;
    }

    public void update(String file) {
        // A null file writes nothing, so no key ending in "null" is ever made.
        if (file != null) {
            SPHelper.getInstance().setLong("book_read_time_" + file, System.currentTimeMillis());
        }
    }
}
