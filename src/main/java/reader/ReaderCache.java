/*
 * A single eagerly created ReaderCacheManager, shared through getInstance. It adds no behaviour of
 * its own, so all storage comes from the superclass.
 */
package reader;

import cache.ReaderCacheManager;

/**
 * What the reader screen keeps in memory while it lives, cleared when it is destroyed; the
 * reader keeps nothing here.
 */
public class ReaderCache extends ReaderCacheManager {
    private static final ReaderCache sInstance = new ReaderCache();

    public static ReaderCache getInstance() {
        return sInstance;
    }
}
