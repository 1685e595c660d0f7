// Stand-in for the human-narration player and its server: no narration can be had, so a listen
// session never starts.
package listen;

import com.torbedor.iReader.tools.LOG;

public class ListenManager {
    private static final ListenManager sInstance = new ListenManager();

    public static ListenManager getInstance() {
        return sInstance;
    }

    /** Starts narration of the book at the 1-based chapter; false when it did not start. */
    public boolean tryStartListen(String bookId, int type, int chapter) {
        LOG.I("ListenManager", "no narration for " + bookId + " chapter " + chapter);
        return false;
    }
}
