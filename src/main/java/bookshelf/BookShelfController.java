/*
 * Singleton over the book table. It answers shelf membership and magazine counts from DBAdapter,
 * and inserts new books. It starts their file downloads through HttpChannel, whose listener only
 * logs the outcome. startDownload inserts the row before downloading, so the book is on the shelf
 * while its file is still arriving. restoreBook reuses the stored download URL.
 */
package bookshelf;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import java.io.File;
import java.util.HashMap;

import http.HttpListener;
import http.HttpTask;

/**
 * The shelf: which books it holds (the book table) and the downloads of their files.
 */
public class BookShelfController {
    private static final BookShelfController sInstance = new BookShelfController();

    public static BookShelfController getInstance() {
        return sInstance;
    }

    /** the shelf asked the open reader to close (its book left the shelf) */
    private boolean mNeedExit;

    public boolean isNeedExit() {
        return mNeedExit;
    }

    public void setNeedExit(boolean needExit) {
        mNeedExit = needExit;
    }

    /** issues of the magazine with this resource id on the shelf */
    public int getMagazineCount(int resourceId) {
        return DBAdapter.getInstance().queryMagazineCount(resourceId);
    }

    public boolean isOnShelf(String path) {
        return DBAdapter.getInstance().queryBook(path) != null;
    }

    public boolean isDownloaded(String path) {
        // Only a regular file counts; a missing path or a directory gives false.
        return new File(path).isFile();
    }

    /** downloads again the file of a book on the shelf */
    public void restoreBook(String path) {
        BookItem book = DBAdapter.getInstance().queryBook(path);
        // With a null or empty mDownUrl there is nothing to fetch, so the book is left as it is.
        if (book != null && book.mDownUrl != null && book.mDownUrl.length() > 0) {
            download(book);
        }
    }

    /** puts the book on the shelf and downloads its file from url to path */
    public void startDownload(int bookType, String path, int bookId, String info, String url, HashMap<String, Object> params) {
        BookItem book = new BookItem();
        book.mFile = path;
        String name = new File(path).getName();
        // The name is the file name without its last extension: "/books/My.Book.epub" gives
        // "My.Book". A name whose only dot is its first character, such as ".epub", is kept whole.
        book.mName = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        book.mType = bookType;
        book.mDownUrl = url;
        // insertBook replaces a row with the same path, so starting again for one file keeps a
        // single row, with a new id written into book.mID.
        DBAdapter.getInstance().insertBook(book);
        download(book);
    }

    private void download(final BookItem book) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpListener() {
            @Override
            public void onHttpEvent(HttpTask task, int event, Object obj) {
                // Only event 7 is logged as downloaded; every other event is logged as a failure.
                LOG.I("BookShelf", (event == 7 ? "downloaded " : "download failed ") + book.mFile);
            }
        });
        channel.download(book.mDownUrl, book.mFile);
    }
}
