/*
 * Maps each font's content MD5 to its file path, in memory only.
 */
package h7;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Installed fonts, keyed by the MD5 of their content. */
public class FontManager {

    private static final FontManager sInstance = new FontManager();
    private final Map<String, String> mPaths = new ConcurrentHashMap<>();

    public static FontManager getInstance() {
        return sInstance;
    }

    public boolean contains(String md5) {
        // The null check is needed because ConcurrentHashMap throws on a null key.
        return md5 != null && mPaths.containsKey(md5);
    }

    public void add(String md5, String path, int fontType) {
        // A second font with the same MD5 replaces the stored path.
        mPaths.put(md5, path);
    }
}
