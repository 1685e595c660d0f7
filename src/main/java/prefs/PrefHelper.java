/*
 * A single shared SPHelper instance; its reads and writes use SPHelper's own methods.
 */
package prefs;

import com.torbedor.iReader.DB.SPHelper;

/** Times and versions of cached server data, written to the app's settings. */
public class PrefHelper extends SPHelper {
    private static final PrefHelper sInstance = new PrefHelper();

    public static PrefHelper getInstance() {
        return sInstance;
    }
}
