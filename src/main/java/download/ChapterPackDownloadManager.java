/*
 * Starts one DownloadTask per pack, keyed by its url so that a pack already running is not started
 * again, and passes its end on to both optional listeners.
 */
package download;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;

import callback.OnTaskFinishListener;
import callback.TaskResult;

/**
 * Downloads a pack of a book's chapters (from info.startIndex on) as one file into the book's
 * chapter folder; the pack is known by its url in DownloadRecords while it runs.
 */
public class ChapterPackDownloadManager {
    private static final ChapterPackDownloadManager sInstance = new ChapterPackDownloadManager();

    public static ChapterPackDownloadManager getInstance() {
        return sInstance;
    }

    /** type: the kind of pack (1 = chapters); both listeners hear when it ends. */
    public void download(int type, final String url, ChapPackFeeInfo info, final OnTaskFinishListener finishListener,
                         final DownloadTask.ProgressListener progressListener) {
        if (DownloadRecords.getInstance().find(url) != null) {
            return;
        }
        // E.g. book 12, type 1 and startIndex 30 save to the chapter dir + "12/pack1_30.zip"; info
        // must be non-null here.
        final String path = PATH.getChapDir() + info.bookId + "/pack" + type + "_" + info.startIndex + ".zip";
        new DownloadTask(url, url, path).start(new DownloadTask.ProgressListener() {
            @Override
            public void onEventProgress(DownloadTask.Progress progress, boolean done) {
                if (finishListener != null) {
                    // The finish listener is told first, with the url and the file path;
                    // failReason is null when the pack arrived.
                    finishListener.onDownloadDone(new TaskResult(url, path), done, progress.failReason);
                }
                if (progressListener != null) {
                    progressListener.onEventProgress(progress, done);
                }
            }
        });
    }
}
