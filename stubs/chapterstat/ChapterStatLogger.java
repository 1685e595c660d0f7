// Stand-in for the chapter statistics server: a gift sent from the reader is recorded to LOG only.
package chapterstat;

import com.torbedor.iReader.tools.LOG;

public class ChapterStatLogger {

    public static void recordGift(String bookId, String bookName) {
        LOG.I("ChapterStatLogger", "gift " + bookId + " " + bookName);
    }
}
