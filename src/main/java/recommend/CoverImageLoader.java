/*
 * Supplies the chapter-end recommendation footers for a local book. recommendBean holds the
 * server's list, findBook picks one book per chapter in rotation, and buildRecommendItem renders
 * it as an HTML fragment wrapped in a JNIChapterPatchItem. The static helpers parse recommendation
 * links (an address, then &-separated key=value parameters) back to a book or tag index.
 * refreshShelfState marks each book from the local database. detailBookIndex is static state
 * shared between link-handling calls.
 */
package recommend;

import com.torbedor.iReader.DB.DBAdapter;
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

    /** where the recommendation reply of this key (the MD5 of the book id or name) is cached */
    public static String getCacheFilePath(String key) {
        // Reply files go in a recommend subfolder of the cache directory, named by the key exactly
        // as given.
        return PATH.getCacheDir() + "recommend/" + key;
    }

    /** the reader is on this chapter: each footer picks its book by its own chapter */
    public void updateChapter(int chapIndex) {
    }

    /** the book recommended at this index: the books take turns */
    public static ChapterRec.LocalBookRecommendBean.BooksBean findBook(int index, ChapterRec.LocalBookRecommendBean bean) {
        List<ChapterRec.LocalBookRecommendBean.BooksBean> books = bean == null ? null : bean.getBooks();
        if (books == null || books.isEmpty()) {
            return null;
        }
        // Math.abs keeps negative indices in range and the modulo wraps around the list. For
        // example, with 3 books, index 7 gives book 1 and index -2 gives book 2. Integer.MIN_VALUE
        // stays negative under Math.abs, so index must not be that value.
        return books.get(Math.abs(index) % books.size());
    }

    /** the footer of a recommended book: cover, name, author, and the tags when rich */
    public JNIChapterPatchItem buildRecommendItem(int chapIndex, ChapterRec.LocalBookRecommendBean.BooksBean book,
                                                  RenderConfig config, boolean rich) {
        // A null book gives no footer, and the caller gets null.
        if (book == null) {
            return null;
        }
        StringBuilder html = new StringBuilder();
        // The alpha byte of the font colour is masked off and the rest is written in hex, so
        // 0xFF333333 becomes "333333". The whole block is one link carrying the book id.
        html.append("<div class=\"chap-rec\" style=\"color:#")
                .append(Integer.toHexString(config.getFontColor() & 0xFFFFFF)).append("\">")
                .append("<a href=\"iReaderRecommend://").append(book.getBookId()).append("\">")
                .append("<img src=\"").append(book.getUrlCover()).append("\"/>")
                .append("<p>").append(book.getBookName()).append("</p><p>").append(book.getAuthor()).append("</p>");
        // Tags are added only in rich mode, and only when the book has a tag list.
        if (rich && book.getTags() != null) {
            for (String tag : book.getTags()) {
                html.append("<span>").append(tag).append("</span>");
            }
        }
        html.append("</a></div>");
        // The patch is keyed by the book id, typed "recommend", and carries the HTML as UTF-8
        // bytes.
        return new JNIChapterPatchItem(String.valueOf(book.getBookId()), "recommend",
                html.toString().getBytes(Charset.forName("UTF-8")));
    }

    /** The reader's theme changed: the footers take the new colours when they are built again. */
    public void onThemeChanged() {
    }

    /** Marks each recommended book on the shelf or not (by its own id or its related edition's). */
    public void refreshShelfState() {
        List<ChapterRec.LocalBookRecommendBean.BooksBean> books = recommendBean == null ? null : recommendBean.getBooks();
        if (books == null) {
            return;
        }
        DBAdapter db = DBAdapter.getInstance();
        for (ChapterRec.LocalBookRecommendBean.BooksBean book : books) {
            // A book counts as on the shelf when its own id is in the database. Failing that, it
            // also counts when its related edition's id is there; that id is checked only when it
            // is positive.
            book.setAddShelf(db.queryBookIDIsExist(book.getId())
                    || (book.getRelationBookId() > 0 && db.queryBookIDIsExist(book.getRelationBookId())));
        }
    }

    // The links of a recommendation: iReaderChapRec://<address>?type=<kind>&bookIndex=<n>[&tagIndex=<m>],
    // "iReaderAddShelf://<book id>".

    /** the recommended book of the last "detail" link followed */
    public static int detailBookIndex = -1;

    /** the recommended book of this id (a decimal string), or null */
    public static ChapterRec.LocalBookRecommendBean.BooksBean findBookById(String id, ChapterRec.LocalBookRecommendBean bean) {
        List<ChapterRec.LocalBookRecommendBean.BooksBean> books = bean == null ? null : bean.getBooks();
        if (books == null || id == null) {
            return null;
        }
        for (ChapterRec.LocalBookRecommendBean.BooksBean book : books) {
            // Ids are compared as decimal strings after the given id is trimmed, so " 42 " matches
            // id 42 but "042" does not.
            if (String.valueOf(book.getId()).equals(id.trim())) {
                return book;
            }
        }
        return null;
    }

    /** the parameters of a link: what follows its "?" ("" for none) */
    public static String parseParams(String url) {
        int i = url == null ? -1 : url.indexOf('?');
        return i < 0 ? "" : url.substring(i + 1);
    }

    /** the value of the parameter key, or null */
    public static String getParam(String params, String key) {
        if (params == null) {
            return null;
        }
        // Pairs are split on "&", and the first "=" separates key from value. Keys must match
        // exactly and the first match wins, so "bookIndex=2&bookIndex=3" gives "2". A pair with no
        // "=" or an empty key is skipped, and values are not URL-decoded.
        for (String pair : params.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0 && pair.substring(0, i).equals(key)) {
                return pair.substring(i + 1);
            }
        }
        return null;
    }

    private static int intParam(String params, String key) {
        String value = getParam(params, key);
        try {
            // A missing or non-numeric value maps to -1, the same as "none", so callers only need
            // to test for a negative result.
            return value == null ? -1 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** the index of the book among the recommended ones, -1 for none */
    public static int getBookIndex(String params) {
        return intParam(params, "bookIndex");
    }

    /** the index of the tag among the book's tags, -1 for none */
    public static int getTagIndex(String params) {
        return intParam(params, "tagIndex");
    }

    /** the recommended book at this index, or null */
    public static ChapterRec.LocalBookRecommendBean.BooksBean getBook(int index, ChapterRec.LocalBookRecommendBean bean) {
        List<ChapterRec.LocalBookRecommendBean.BooksBean> books = bean == null ? null : bean.getBooks();
        // A negative or out-of-range index gives null instead of throwing. This is the strict
        // lookup; findBook wraps the index instead.
        return books == null || index < 0 || index >= books.size() ? null : books.get(index);
    }

    /** the page a link opens: its address without the link's parameters */
    public static String getTargetUrl(String url) {
        int i = url == null ? -1 : url.indexOf('?');
        // Keeps everything before the first "?". A url without "?" comes back unchanged, and null
        // stays null.
        return i < 0 ? url : url.substring(0, i);
    }
}
