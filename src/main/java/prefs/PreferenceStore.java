/*
 * A single shared SPHelper instance for reader flags; all storage goes through SPHelper's methods.
 */
package prefs;

import com.torbedor.iReader.DB.SPHelper;

/** Per-book reader flags (such as the chapter-delete offer), kept with the app's settings. */
public class PreferenceStore extends SPHelper {
    private static final PreferenceStore sInstance = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return sInstance;
    }
}
