// Stand-in for the analytics server: a shown recommendation is recorded to LOG only.
package report;

import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

public class RecommendReporter {

    public static void reportShow(String bookName, ChapterRec.LocalBookRecommendBean.BooksBean book, Map<String, String> params) {
        LOG.I("RecommendReporter", "show " + bookName + " -> " + (book == null ? null : book.getBookId()) + " " + params);
    }
}
