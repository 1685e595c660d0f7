/*
 * Singleton whose remove does nothing, so callers can drop a book's data for any id without first
 * checking for it.
 */
package cache;

/**
 * Data kept in memory for each book id while the app runs (catalog, details, ...); nothing here
 * fetches such data, so there is none to keep.
 */
public class BookDataCache {
    private static final BookDataCache sInstance = new BookDataCache();

    public static BookDataCache getInstance() {
        return sInstance;
    }

    /**
     * Has no effect for any id, known or not.
     */
    public void remove(int bookId) {
    }
}
