/*
 * Reports the two listening switches: isTwsEnabled follows TwsSwitch, which always returns false,
 * and isAutoTurnEnabled is fixed at true.
 */
package ttsconfig;

import tws.TwsSwitch;

/**
 * The listening switches: online listening (TWS) instead of the device's read-aloud, and whether
 * speech turns the page itself when it reaches the page's edge.
 */
public class TtsSwitch {

    public static boolean isTwsEnabled() {
        return TwsSwitch.isEnabled();
    }

    /** speech turns the pages itself (the reader has no setting to stop it) */
    public static boolean isAutoTurnEnabled() {
        return true;
    }
}
