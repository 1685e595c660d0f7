// Stand-in for the analytics server: a shown recommendation is recorded to LOG only.
package report;

import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

public class RecommendReporter {

    private static void log(String what, String bookName, ChapterRec.LocalBookRecommendBean.BooksBean book, Map<String, String> params) {
        LOG.I("RecommendReporter", what + " " + bookName + " -> " + (book == null ? null : book.getBookId()) + " " + params);
    }

    public static void reportShow(String bookName, ChapterRec.LocalBookRecommendBean.BooksBean book, Map<String, String> params) {
        log("show", bookName, book, params);
    }

    public static void reportAddShelf(String bookName, ChapterRec.LocalBookRecommendBean.BooksBean book, Map<String, String> params) {
        log("add shelf", bookName, book, params);
    }

    public static void reportMore(String bookName, ChapterRec.LocalBookRecommendBean.BooksBean book, Map<String, String> params) {
        log("more", bookName, book, params);
    }

    public static void reportDetail(String bookName, ChapterRec.LocalBookRecommendBean.BooksBean book, Map<String, String> params) {
        log("detail", bookName, book, params);
    }

    public static void reportReason(String bookName, ChapterRec.LocalBookRecommendBean.BooksBean book, Map<String, String> params) {
        log("reason", bookName, book, params);
    }

    /** position: the tag's 1-based place among the book's tags */
    public static void reportTag(String bookName, ChapterRec.LocalBookRecommendBean.BooksBean book, String tag, String position,
                                 Map<String, String> params) {
        log("tag " + tag + "@" + position, bookName, book, params);
    }
}
