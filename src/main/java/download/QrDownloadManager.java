/*
 * Handles QR-scanned book requests by putting the book on the shelf for download, and fetches
 * chapters of serialized EPUB books over HttpChannel. The latest non-background chapter channel is
 * kept so that the progress dialog's cancel can stop it; access to it is synchronized on the
 * manager. Paid chapter and pack orders reach no server: each one is logged and then failed on the
 * main thread, so the dialog is hidden and the decorator hears false.
 */
package download;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

import java.util.HashMap;

import bookshelf.BookShelfController;
import hd.QrBookItem;
import hd.QrParser;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;
import decor.PageDecorator;
import downloadcallback.ChapterTask;
import http.HttpTask;
import loadcallback.LoadCallbackParams;

/**
 * The download engine of the newer clients.
 */
public class QrDownloadManager {
    private static final QrDownloadManager sInstance = new QrDownloadManager();

    public static QrDownloadManager getInstance() {
        return sInstance;
    }

    /** {"Action":"QRDownload","Data":<one book of the QR reply>}: puts the book on the shelf and downloads it */
    public void submitRequest(JSONObject request) {
        JSONObject data = request.optJSONObject("Data");
        // Both a Data object and the exact action "QRDownload" are required; anything else is
        // ignored silently.
        if (data == null || !"QRDownload".equals(request.optString("Action"))) {
            return;
        }
        QrBookItem item = QrParser.parseBook(data);
        // The file name is made legal before it is joined to the book folder, and this path is
        // what the shelf check compares.
        String path = PATH.getBookDir() + Util.getLegalFileName(item.fileName);
        // A book already on the shelf is not downloaded again.
        if (!BookShelfController.getInstance().isOnShelf(path)) {
            BookShelfController.getInstance().startDownload(item.bookType, path, 0, "", URL.appendURLParam(item.downloadURL), new HashMap<String, Object>());
        }
    }

    /** The chapter download running now, or null. */
    private HttpChannel mChapterChannel;

    /** Cancelling the progress dialog of a chapter download stops the download. */
    public static class CancelCallback implements APP.DialogCancelListener {
        @Override
        public void onCancel(Object tag) {
            getInstance().cancelChapterDownload();
        }
    }

    /** Stops the running chapter download; its listener is not told. */
    public synchronized void cancelChapterDownload() {
        // Guarded by the manager's lock, which the assignment in downloadChapter shares, so a
        // cancel cannot race a new channel being stored.
        if (mChapterChannel != null) {
            mChapterChannel.cancel();
            // Cleared after cancelling, so a second cancel does nothing.
            mChapterChannel = null;
        }
    }

    /** The book's chapter orders are read again from the order server, which is not here. */
    public void refresh(String bookId, Object callback) {
        LOG.I("QrDownloadManager", "no order server to refresh book " + bookId);
    }

    /**
     * Fetches a chapter (1-based) of a serialized EPUB book from the book server into its file;
     * the decorator hears the end (the task, whether the file came, the error) and params, when
     * the file came, that it has loaded. background: no one waits on a dialog for it.
     */
    public void downloadChapter(int bookId, int chapter, final PageDecorator decorator, boolean background,
                                final LoadCallbackParams params) {
        // The save path is computed once and shared by the task object the decorator receives and
        // by the download itself.
        final ChapterTask task = new ChapterTask(bookId, chapter, PATH.getSerializedEpubChapPathName(bookId, chapter));
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new http.HttpListener() {
            @Override
            public void onHttpEvent(HttpTask httpTask, int event, Object obj) {
                // Only event 7 counts as success; obj is passed to the decorator either way.
                boolean success = event == 7;
                if (decorator != null) {
                    decorator.onComplete(task, success, obj);
                }
                if (success && params != null) {
                    params.onComplete();
                }
            }
        });
        synchronized (this) {
            if (!background) {
                // Background downloads are not stored, so a dialog cancel stops only a download
                // that someone waits on, and each new one replaces any earlier one.
                mChapterChannel = channel;
            }
        }
        // The URL template is filled with the book id first and then the chapter number.
        channel.download(String.format(URL.URL_SERIAL_CHAP_DOWNLOAD, bookId, chapter), task.savePath);
    }

    // Chapter orders and packs are paid for through the order server. Billing is not here, so each
    // order ends unpaid: its progress dialog goes and its decorator hears failure.

    /** Cancelling the progress dialog of an order: no order waits to start, so nothing is dropped. */
    public static class CancelListener implements APP.DialogCancelListener {
        @Override
        public void onCancel(Object extra) {
        }
    }

    /** whether an order of a serialized book waits to start: never, each order ends at once */
    public boolean hasTask() {
        return false;
    }

    /** the waiting order would be taken by the order that starts now */
    public void prepareTask() {
    }

    private static void failOrder(final PageDecorator decorator, final int bookId, final int chapter) {
        // Posting to the main looper makes the dialog hide and the decorator call run on the main
        // thread, whichever thread placed the order.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                APP.hideProgressDialog();
                if (decorator != null) {
                    // The result names the book and the chapter (or pack start) that failed, with
                    // the reason "unpaid".
                    decorator.onResult(new decor.DecorResult(bookId, chapter), false, "unpaid");
                }
            }
        });
    }

    /** Buys the chapter (1-based) of the book and downloads it: unpaid here. */
    public void download(int bookId, int chapterId, PageDecorator decorator, boolean background) {
        LOG.I("QrDownloadManager", "order of book " + bookId + " chapter " + chapterId + ": unpaid");
        failOrder(decorator, bookId, chapterId);
    }

    /**
     * Buys and downloads the book's chapter pack from the chapter info's start (type 1: with its
     * key pack, from url): unpaid here.
     */
    public void startDownload(int type, String url, com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo info,
                              PageDecorator decorator, reading.PageLayerManager.PageLayerProvider provider) {
        LOG.I("QrDownloadManager", "chapter pack of book " + (info == null ? 0 : info.bookId) + ": unpaid");
        // A null info is tolerated: the failure is then reported for book 0, index 0.
        failOrder(decorator, info == null ? 0 : info.bookId, info == null ? 0 : info.startIndex);
    }
}
