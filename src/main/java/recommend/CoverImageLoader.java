package recommend;

import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.read.Core.RenderConfig;

import java.nio.charset.Charset;
import java.util.List;

/**
 * The books recommended at chapter ends of a local book, and the footer that shows one of them.
 */
public class CoverImageLoader {
    public ChapterRec.LocalBookRecommendBean recommendBean;
    /** the chapter the reader is on when the recommendation was last applied */
    public int chapterIndex;

    /** where the recommendation reply of this key (the MD5 of the book id or name) is cached */
    public static String getCacheFilePath(String key) {
        return PATH.getCacheDir() + "recommend/" + key;
    }

    /** applies the recommendation from this chapter on */
    public void updateChapter(int chapIndex) {
        chapterIndex = chapIndex;
    }

    /** the book recommended at this index: the books take turns */
    public static ChapterRec.LocalBookRecommendBean.BooksBean findBook(int index, ChapterRec.LocalBookRecommendBean bean) {
        List<ChapterRec.LocalBookRecommendBean.BooksBean> books = bean == null ? null : bean.getBooks();
        if (books == null || books.isEmpty()) {
            return null;
        }
        return books.get(Math.abs(index) % books.size());
    }

    /** the footer of a recommended book: cover, name, author, and the tags when rich */
    public JNIChapterPatchItem buildRecommendItem(int chapIndex, ChapterRec.LocalBookRecommendBean.BooksBean book,
                                                  RenderConfig config, boolean rich) {
        if (book == null) {
            return null;
        }
        StringBuilder html = new StringBuilder();
        html.append("<div class=\"chap-rec\" style=\"color:#")
                .append(Integer.toHexString(config.getFontColor() & 0xFFFFFF)).append("\">")
                .append("<a href=\"iReaderRecommend://").append(book.getBookId()).append("\">")
                .append("<img src=\"").append(book.getUrlCover()).append("\"/>")
                .append("<p>").append(book.getBookName()).append("</p><p>").append(book.getAuthor()).append("</p>");
        if (rich && book.getTags() != null) {
            for (String tag : book.getTags()) {
                html.append("<span>").append(tag).append("</span>");
            }
        }
        html.append("</a></div>");
        return new JNIChapterPatchItem(String.valueOf(book.getBookId()), "recommend",
                html.toString().getBytes(Charset.forName("UTF-8")));
    }
}
