/*
 * Shows each bookmark as its percent, with one decimal place, followed by its summary.
 */
package catalog;

import com.torbedor.iReader.read.Book.BookMark;

import java.util.List;
import java.util.Locale;

/** The bookmarks of the book: the marked page's text and where it is, as a percent. */
public class BookmarkDataSet extends CatalogDataSet<BookMark> {

    public BookmarkDataSet(List<BookMark> marks) {
        super(marks);
    }

    @Override
    protected CharSequence getText(BookMark item) {
        // mPercent is a fraction: 0.4567 with "Intro" gives "45.7%  Intro". Locale.US keeps the
        // dot as the decimal mark, and a null summary shows as empty.
        return String.format(Locale.US, "%.1f%%  %s", item.mPercent * 100, item.mSummary == null ? "" : item.mSummary);
    }
}
