/*
 * Shares the tapped footer book's index through a static field and looks the book up strictly by
 * that index.
 */
package recommend;

import com.torbedor.iReader.chaprec.ChapterRec;

import java.util.List;

/** The recommended book the reader tapped in a chapter-end footer. */
public class LocalBookRecommendHelper {
    /** Index of the tapped book in the recommendation, -1 when none is waiting to be handled. */
    public static int clickedBookIndex = -1;

    public static ChapterRec.LocalBookRecommendBean.BooksBean findBook(int index, ChapterRec.LocalBookRecommendBean bean) {
        // Returns null for a missing list or for an index outside 0 to size-1, so the -1 "none"
        // value yields null.
        List<ChapterRec.LocalBookRecommendBean.BooksBean> books = bean == null ? null : bean.getBooks();
        if (books == null || index < 0 || index >= books.size()) {
            return null;
        }
        return books.get(index);
    }
}
