/*
 * Writes one info log line with the book id when a book closes; it keeps no state.
 */
package readstats;

import com.torbedor.iReader.tools.LOG;

/**
 * Reading statistics: recorded to the log (no statistics server here).
 */
public class BookStatistics {

    public static void onBookClosed(int bookId) {
        LOG.I("BookStatistics", "book closed: " + bookId);
    }
}
