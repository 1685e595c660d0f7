package cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Extra data kept in memory for each book id (promotions, chapter comments, ...).
 */
public class BookExtraCache {
    private static final BookExtraCache sInstance = new BookExtraCache();
    private final Map<Integer, Object> mData = new HashMap<>();

    public static BookExtraCache getInstance() {
        return sInstance;
    }

    public synchronized void put(int bookId, Object data) {
        mData.put(bookId, data);
    }

    public synchronized Object get(int bookId) {
        return mData.get(bookId);
    }

    public synchronized void remove(int bookId) {
        mData.remove(bookId);
    }
}
