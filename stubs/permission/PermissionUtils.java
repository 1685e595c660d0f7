// Stand-in for the purchase service's entitlements: nothing is bought, so the reader is not ad-free.
package permission;

public class PermissionUtils {

    public static boolean isAdFree() {
        return false;
    }
}
