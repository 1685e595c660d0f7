/*
 * Eager singleton whose only action writes one info line tagged "ShelfStat" with the book id; it
 * keeps no counts or other state.
 */
package shelf;

import com.torbedor.iReader.tools.LOG;

/**
 * Shelf statistics: which books are opened from the shelf; recorded to the log.
 */
public class ShelfStatManager {
    private static final ShelfStatManager sInstance = new ShelfStatManager();

    public static ShelfStatManager getInstance() {
        return sInstance;
    }

    public void onBookOpen(int bookId) {
        LOG.I("ShelfStat", "book opened: " + bookId);
    }
}
