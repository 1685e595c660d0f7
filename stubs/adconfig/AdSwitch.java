// Stand-in for the ad SDK's global switch: ads never fill here, so the switch is off.
package adconfig;

public class AdSwitch {

    public static boolean isEnabled() {
        return false;
    }
}
