// Stand-in for the online configuration the server sends: no server, so every key has its default.
package config;

public class OnlineConfig {
    private static final OnlineConfig sInstance = new OnlineConfig();

    public static OnlineConfig getInstance() {
        return sInstance;
    }

    public String getString(String key, String defValue) {
        return defValue;
    }
}
