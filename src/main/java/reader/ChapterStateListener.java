/*
 * Turns link strings from the engine's pages into navigation. Each handler matches or strips the
 * scheme prefix, builds a book-server address from URL.URL_BASE with URL.appendURLParam, and hands
 * it to WebRouter.open. The exception is openChapter, which reopens the book file through
 * BookOpener. Chapter numbers sent to the server are one-based, so the gift and fee paths add 1 to
 * the zero-based index. mBook, set by bindBookContext, is only the fallback for openChapter when
 * no book is passed.
 */
package reader;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;

import adclose.AdCloseHelper;
import app.reader.chapter.BookContext;
import n6.BookOpener;
import n6.BookUrlUtil;
import n6.WebRouter;

/**
 * Carries out the links the engine draws on the reader's pages (chapter-end ads, gifts, serial
 * books, fee pages, plain web links). Pages of the book server open in the app's web page.
 */
public class ChapterStateListener {
    private BookContext mBook;

    public void bindBookContext(BookContext book) {
        mBook = book;
    }

    /** the address a link of one of the app's schemes ("iReaderXxx://<address>") carries */
    static String linkTarget(String link) {
        int i = link.indexOf("://");
        return i < 0 ? link : link.substring(i + 3);
    }

    private static boolean isWeb(String url) {
        // Only these two prefixes count as web, and they are matched case-sensitively.
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /** a chapter-end ad link: opens the ad's address */
    public void openLink(Activity activity, String link) {
        String target = linkTarget(link);
        if (isWeb(target)) {
            WebRouter.open(activity, target, false);
        }
    }

    /** a link in an idea: web addresses open in the web page, the app's own links as on a page */
    public void openLink(Activity activity, BookContext book, String link) {
        handleHref(activity, book, link);
    }

    /** a gift link ("iReaderGiftSend://1", "//2", "iReaderGiftAudio://", ...): the book's gift page */
    public void handleGift(Activity activity, String link, int bookId, String bookName, int chapterIndex) {
        String kind = link.substring(0, link.indexOf("://"));
        WebRouter.open(activity, URL.appendURLParam(URL.URL_BASE + "/zygift?bid=" + bookId + "&cid=" + (chapterIndex + 1)
                + "&type=" + kind + "&tab=" + linkTarget(link)), false);
    }

    /**
     * A serial-book link: "iReaderSerialBook://<bookId>" opens that book's page,
     * "iReaderSerialBookShelf://" the book's page to add it to the shelf, "iReaderSerialBookMore://"
     * the list of the author's serial books. Returns whether the serial book is loaded: a book
     * opened from here is not loaded yet.
     */
    public boolean handleSerialBook(Activity activity, AdCloseHelper closeHelper, String link, int bookId, boolean loaded) {
        String target = linkTarget(link);
        // The "More" link is matched on the full link before any id parsing. The current book
        // stays the same, so the loaded flag is returned unchanged.
        if (link.startsWith("iReaderSerialBookMore://")) {
            WebRouter.open(activity, URL.appendURLParam(URL.URL_BASE + "/zybook/serial?bid=" + bookId), false);
            return loaded;
        }
        // A non-empty all-digit target names the serial book. Otherwise, as with the shelf link
        // whose target is empty, the current bookId is used. The length check is there because
        // isDigitsOnly is true for "". A digit string beyond int range makes parseInt throw
        // NumberFormatException.
        int serialId = TextUtils.isDigitsOnly(target) && target.length() > 0 ? Integer.parseInt(target) : bookId;
        WebRouter.open(activity, BookUrlUtil.getBookUrl(serialId), false);
        // Loaded stays true only when the link points back to the same book. For example, with
        // bookId 7, target "9" returns false and target "" returns the incoming flag.
        return serialId == bookId && loaded;
    }

    /** any other link: web addresses open in the web page, "iReaderEpub://book?bookid=" the fee page */
    public void handleHref(Activity activity, BookContext book, String href) {
        // Web addresses are tried first, then the epub fee scheme. Anything else is only logged,
        // so an unknown scheme has no visible effect.
        if (isWeb(href)) {
            WebRouter.open(activity, href, false);
        } else if (href.startsWith("iReaderEpub://")) {
            showFeeDialog(activity, book, href);
        } else {
            LOG.D("ChapterStateListener", "link not handled: " + href);
        }
    }

    /** a tail-page ad of the chapter was shown */
    public void onTailPageAd(String chapterId) {
    }

    /** "iReaderEpub://book?bookid=N": the fee (purchase) page of the book's chapter */
    public void showFeeDialog(Activity activity, BookContext book, String url) {
        // bookid is taken from the query as a string and passed on unchanged. When it is absent
        // the value is null, and string concatenation writes it as "null".
        String bookId = Uri.parse(url).getQueryParameter("bookid");
        // Without a book context the chapter parameter is 0. Otherwise chapter index 2 becomes
        // cid=3.
        int chapter = book == null ? 0 : book.getChapterIndex() + 1;
        WebRouter.open(activity, URL.appendURLParam(URL.URL_BASE + "/zyfee?bid=" + bookId + "&cid=" + chapter), false);
    }

    /** "iReaderEpub://book?bookid=N": the book is opened again at its chapter */
    public void openChapter(Activity activity, BookContext book, String url) {
        // A passed book takes precedence over the bound one. With neither book, or with no
        // BookItem, nothing opens.
        BookContext target = book != null ? book : mBook;
        if (target == null || target.getBookItem() == null) {
            return;
        }
        BookItem item = target.getBookItem();
        String bookId = Uri.parse(url).getQueryParameter("bookid");
        // A missing, empty or non-numeric bookid falls back to the item's own mBookID.
        int id = bookId != null && TextUtils.isDigitsOnly(bookId) && bookId.length() > 0 ? Integer.parseInt(bookId) : item.mBookID;
        // Reopens the same file at the current zero-based chapter index under the chosen id. All
        // the other arguments are fixed values.
        BookOpener.open(item.mFile, id, target.getChapterIndex(), true, false, false, false, false, 0, 0, "", 0, "");
    }
}
