/*
 * A single shared SPHelper instance; its reads and writes use SPHelper's own methods.
 */
package prefs;

import com.torbedor.iReader.DB.SPHelper;

/** Times and versions of cached server data, read from the app's settings. */
public class CachePrefs extends SPHelper {
    private static final CachePrefs sInstance = new CachePrefs();

    public static CachePrefs getInstance() {
        return sInstance;
    }
}
