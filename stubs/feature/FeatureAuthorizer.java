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
}
