// Stand-in for the feature licence gate (a licence server): it always refuses.
package feature;

public class FeatureAuthorizer {

    private static final FeatureAuthorizer sInstance = new FeatureAuthorizer();

    public static FeatureAuthorizer getInstance() {
        return sInstance;
    }

    public boolean isAuthorized(String feature) {
        return false;
    }

    /** Asks to authorise a feature: refused, the callback hears "param_result" false. */
    public void authorize(String feature, com.torbedor.iReader.module.idriver.Callback callback) {
        if (callback != null) {
            android.os.Bundle result = new android.os.Bundle();
            result.putBoolean("param_result", false);
            callback.onReply(result);
        }
    }
}
