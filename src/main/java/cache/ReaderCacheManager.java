package cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Values the reader keeps for the book it has open; cleared before another book is read.
 */
public class ReaderCacheManager {
    private static final ReaderCacheManager sInstance = new ReaderCacheManager();
    private final Map<String, Object> mValues = new HashMap<>();

    public static ReaderCacheManager getInstance() {
        return sInstance;
    }

    public synchronized void clear() {
        mValues.clear();
    }
}
