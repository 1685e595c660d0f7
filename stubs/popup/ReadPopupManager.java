// Stand-in for the ad SDK's in-reading popup: no ad is ever available, so no popup is due.
package popup;

import com.torbedor.iReader.tools.LOG;

public class ReadPopupManager {
    private static final ReadPopupManager INSTANCE = new ReadPopupManager();

    public static ReadPopupManager getInstance() {
        return INSTANCE;
    }

    public void prepare(String bookTitle) {
        LOG.D("ReadPopupManager", "no popup ad for " + bookTitle);
    }

    public boolean shouldShow(String bookTitle, int chapterId) {
        return false;
    }

    public void reset() {
    }
}
