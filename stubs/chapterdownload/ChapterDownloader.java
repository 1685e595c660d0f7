// Stand-in for the book server's batch chapter download: the server is not here, so the request is
// recorded to LOG and no chapter file arrives (the reader keeps asking per chapter as it pages).
package chapterdownload;

import com.torbedor.iReader.tools.LOG;

public class ChapterDownloader {
    private static final ChapterDownloader INSTANCE = new ChapterDownloader();

    public static ChapterDownloader getInstance() {
        return INSTANCE;
    }

    /** Chapters startIndex (one-based) to chapterCount of the book stored at bookFile. */
    public void download(int bookId, int startIndex, String bookFile, int chapterCount) {
        LOG.I("ChapterDownloader", "no book server: book " + bookId + " chapters " + startIndex + ".." + chapterCount);
    }
}
