/*
 * Sends nothing out: each call writes one info line with the book id.
 */
package tracking;

import com.torbedor.iReader.tools.LOG;

/** Records that a book's download was asked for (analytics: to the log only). */
public class BookTracker {
    public static void track(String bookId) {
        LOG.I("BookTracker", "download book " + bookId);
    }
}
