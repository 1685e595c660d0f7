// Stand-in for the account server's permission to read in the restricted mode (ReaderModeHolder
// mode 3): refused. The speech mode is the reader's own (bc.TtsModeHelper).
package readmode;

import bc.TtsModeHelper;

public class ReadModeHelper {
    public static boolean isAllowed() {
        return false;
    }

    /** the device's read-aloud voice speaks the book */
    public static boolean isTtsMode() {
        return TtsModeHelper.isTtsMode();
    }

    /** the listening service (TWS) speaks the book */
    public static boolean isTwsMode() {
        return TtsModeHelper.isTwsMode();
    }
}
