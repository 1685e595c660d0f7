/*
 * Singleton whose clear does nothing, so calling it before another book is opened changes no
 * state.
 */
package cache;

/**
 * Values the reader keeps for the book it has open, cleared before another book is read; nothing
 * here fills it.
 */
public class ReaderCacheManager {
    private static final ReaderCacheManager sInstance = new ReaderCacheManager();

    public static ReaderCacheManager getInstance() {
        return sInstance;
    }

    public void clear() {
    }
}
