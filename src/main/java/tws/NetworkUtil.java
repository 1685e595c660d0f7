/*
 * Lets online listening report network errors only while TtsModeHelper says it is the current
 * listen mode.
 */
package tws;

import bc.TtsModeHelper;

/** Network errors while listening. */
public class NetworkUtil {
    /** Whether online listening reports a network error itself: only while it is the listen mode. */
    public static boolean shouldNotifyTws() {
        return TtsModeHelper.isTwsMode();
    }
}
