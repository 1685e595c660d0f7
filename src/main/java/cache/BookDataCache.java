package cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Data kept in memory for each book id while the app runs (catalog, details, ...).
 */
public class BookDataCache {
    private static final BookDataCache sInstance = new BookDataCache();
    private final Map<Integer, Object> mData = new HashMap<>();

    public static BookDataCache getInstance() {
        return sInstance;
    }

    public synchronized void remove(int bookId) {
        mData.remove(bookId);
    }
}
