/*
 * Takes the reader fragment but keeps no reference to it.
 */
package bc;

import android.support.v4.app.Fragment;

/** The reader screen that the listen mode reports to. */
public class TtsModeCallback {

    public TtsModeCallback(Fragment readerFragment) {
    }
}
