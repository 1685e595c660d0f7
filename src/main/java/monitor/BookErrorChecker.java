/*
 * Reports only for a non-empty path that FILE.isExist confirms; isReportable gives the same answer
 * by calling shouldReport.
 */
package monitor;

import com.torbedor.iReader.tools.FILE;

/** Whether an open or chapter error of a book is worth reporting: only for a book file that is there. */
public class BookErrorChecker {

    public static boolean shouldReport(String bookPath) {
        return bookPath != null && bookPath.length() > 0 && FILE.isExist(bookPath);
    }

    public static boolean isReportable(String bookPath) {
        return shouldReport(bookPath);
    }
}
