// Stand-in for the online configuration the server sends: no server, so every key has its default
// unless the user changed it on this client.
package config;

public class OnlineConfig {
    private static final OnlineConfig sInstance = new OnlineConfig();

    public static OnlineConfig getInstance() {
        return sInstance;
    }

    public String getString(String key, String defValue) {
        // a value the user changed on this client (m6.RemoteConfigStore) stands
        return m6.RemoteConfigStore.getInstance().getValue(key, defValue);
    }
}
