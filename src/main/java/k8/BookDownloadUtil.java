/*
 * Two one-line download helpers: a size counts as recorded only when above zero, and the cover
 * path comes straight from PATH.getBookCoverPath.
 */
package k8;

import com.torbedor.iReader.app.PATH;

public class BookDownloadUtil {

    /** Whether a download of that many bytes was recorded. */
    public static boolean hasDownloadSize(long size) {
        return size > 0;
    }

    /** Where a downloaded book's cover is kept. */
    public static String getCoverPath(String bookFile) {
        return PATH.getBookCoverPath(bookFile);
    }
}
