/*
 * Singleton that records reading progress. saveReadProgress looks the book up by its file and
 * writes the position into that book row. It keeps percent, chapter name and finished flag in
 * preferences keyed by the file path. saveChapterName keys its value by book id instead.
 */
package bookdata;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * The reading progress of the shelf's books: the position in the book table, the rest
 * (percent, chapter name, finished) in the preferences under the book's file or id.
 */
public class BookDataManager {
    private static final BookDataManager sInstance = new BookDataManager();

    public static BookDataManager getInstance() {
        return sInstance;
    }

    /** the shelf holds a book of this file */
    public boolean containsBook(String file) {
        // A null file is answered false without running a query.
        return file != null && DBAdapter.getInstance().queryBook(file) != null;
    }

    /** book types with a progress record: every valid type */
    public boolean isSupportedType(int type) {
        // Any non-negative type passes; only negative values are refused.
        return type >= 0;
    }

    public void saveReadProgress(int bookId, String file, String readPosition, String chapterName, float percent,
                                 boolean finished, boolean ready, boolean isEnd) {
        BookItem book = DBAdapter.getInstance().queryBook(file);
        // A file that is not on the shelf is skipped entirely, so none of its preference keys are
        // written either.
        if (book == null) {
            return;
        }
        // The row is matched by its database id mID, which comes from the lookup above.
        DBAdapter.getInstance().updateReadPosition(book.mID, readPosition);
        SPHelper sp = SPHelper.getInstance();
        sp.setFloat("read_percent_" + file, percent);
        // A null chapter name is stored as an empty string, so a reader of this key gets text, not
        // null.
        sp.setString("read_chapter_" + file, chapterName == null ? "" : chapterName);
        sp.setBoolean("read_finished_" + file, finished);
    }

    public void saveChapterName(int bookId, String chapterName) {
        SPHelper.getInstance().setString("read_chapter_name_" + bookId, chapterName == null ? "" : chapterName);
    }
}
