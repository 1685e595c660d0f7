package reader;

import java.util.HashMap;
import java.util.Map;

/**
 * What the reader screen keeps in memory while it lives; cleared when it is destroyed.
 */
public class ReaderCache {
    private static final ReaderCache sInstance = new ReaderCache();
    private final Map<String, Object> mValues = new HashMap<>();

    public static ReaderCache getInstance() {
        return sInstance;
    }

    public synchronized void clear() {
        mValues.clear();
    }
}
