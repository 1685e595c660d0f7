// Stand-in for the purchase service's listening entitlement: nothing is bought, so it is off.
package permission;

public class BookPermission {
    public static boolean isEnabled() {
        return false;
    }
}
