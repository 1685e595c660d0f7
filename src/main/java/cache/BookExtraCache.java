/*
 * Singleton of its own that shares the inherited remove.
 */
package cache;

/**
 * Extra data kept in memory for each book id (promotions, chapter comments, ...).
 */
public class BookExtraCache extends BookDataCache {
    /**
     * A separate instance from the one BookDataCache.getInstance returns.
     */
    private static final BookExtraCache sInstance = new BookExtraCache();

    public static BookExtraCache getInstance() {
        return sInstance;
    }
}
