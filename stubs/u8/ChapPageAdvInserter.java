// Stand-in for the ad SDK's chapter-page ad insertion: no ad is ever available, so nothing is inserted.
package u8;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.tools.LOG;

public class ChapPageAdvInserter {
    private final int mBookId;

    public ChapPageAdvInserter(LayoutCore core, int bookId) {
        mBookId = bookId;
    }

    public void insert() {
        LOG.D("chapad", "no chapter-page ad for book " + mBookId);
    }
}
