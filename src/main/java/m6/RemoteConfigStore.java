/*
 * Reads and writes remote config values in SPHelper under a prefixed key. "localBookVideo" is
 * stored as "remote_config_localBookVideo", so it cannot clash with other preferences.
 */
package m6;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Values of the remote configuration as this client holds them (a user may override one, e.g.
 * "localBookVideo" = "close"); kept in the preferences.
 */
public class RemoteConfigStore {
    private static final RemoteConfigStore sInstance = new RemoteConfigStore();
    private static final String PREFIX = "remote_config_";

    public static RemoteConfigStore getInstance() {
        return sInstance;
    }

    public void setValue(String key, String value) {
        SPHelper.getInstance().setString(PREFIX + key, value);
    }

    public String getValue(String key, String defValue) {
        // defValue is passed through to SPHelper for a key that has nothing stored.
        return SPHelper.getInstance().getString(PREFIX + key, defValue);
    }
}
