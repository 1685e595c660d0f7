// Stand-in for the analytics server: a shown chapter-like footer is recorded to LOG only.
package bookmark;

import com.torbedor.iReader.tools.LOG;

public class BookmarkReporter {

    public static void report(int bookId, String bookName, String chapterName) {
        LOG.I("BookmarkReporter", bookId + " " + bookName + " " + chapterName);
    }
}
