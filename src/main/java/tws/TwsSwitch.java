/*
 * isEnabled is fixed at false, so online listening never follows chapter changes here.
 */
package tws;

/** Whether online listening follows the reader's chapter changes. */
public class TwsSwitch {
    /** Off: this build has no online listening service (see TWSManager). */
    public static boolean isEnabled() {
        return false;
    }
}
