// Stand-in for the VIP privilege service (feature authorisation): it always refuses, so paid
// features send the user to the order page.
package privilege;

public class PrivilegeManager {
    private static final PrivilegeManager INSTANCE = new PrivilegeManager();

    public static PrivilegeManager getInstance() {
        return INSTANCE;
    }

    public boolean hasPrivilege(String privilege) {
        return false;
    }
}
