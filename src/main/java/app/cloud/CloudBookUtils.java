/*
 * Builds the text keys under which a book and its records are stored: the book key comes first,
 * and each position is joined to it with an underscore.
 */
package app.cloud;

import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.MD5;

/**
 * Keys of a book's records in the cloud: the book is named by its store id, or by the MD5 of
 * its file path when it has none; a bookmark adds its position, a note its two positions.
 */
public class CloudBookUtils {

    public static String getBookMd5OrId(BookItem book) {
        if (book == null) {
            return null;
        }
        // A store id of 0 or less means a local book, so the MD5 of its file path names it
        // instead. A null book or a null path gives null.
        if (book.mBookID > 0) {
            return String.valueOf(book.mBookID);
        }
        return book.mFile == null ? null : MD5.getMD5(book.mFile);
    }

    public static String buildKey2(String bookKey, String position) {
        // For example, key "12" and position "p" give "12_p". A null part appears as "null".
        return bookKey + "_" + position;
    }

    public static String buildKey3(String bookKey, String positionStart, String positionEnd) {
        return bookKey + "_" + positionStart + "_" + positionEnd;
    }
}
