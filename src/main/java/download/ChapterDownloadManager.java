/*
 * Starts one DownloadTask per chapter file and tracks it in a map keyed by the file path, so a
 * second request for the same chapter gets the running key back instead of a second download. When
 * a task ends, its entry is dropped, a saved file is recorded in ChapterStore and the current
 * screen's handler is told. The alias methods all lead into download, cancel and clearBookTasks.
 */
package download;

import android.os.Handler;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import downloadkey.DownloadKeys;

/**
 * Downloads the chapters of online books into PATH.getChapPathName(bookId, chapId). A download is
 * known by that path (the key that download() returns and cancel() takes); the screen in front
 * hears message 111 (obj: the path) when the chapter is saved, 112 when it failed. Priority 0 is a
 * chapter the user waits for, 1 one fetched ahead.
 */
public class ChapterDownloadManager {
    private static final ChapterDownloadManager sInstance = new ChapterDownloadManager();

    /**
     * Pairs a running task with the book and priority it was started for, so clearBookTasks can
     * select tasks by both.
     */
    private static class Job {
        final int bookId;
        final int priority;
        final DownloadTask task;

        Job(int bookId, int priority, DownloadTask task) {
            this.bookId = bookId;
            this.priority = priority;
            this.task = task;
        }
    }

    /**
     * A concurrent map, so the loops over it below may run while entries are removed.
     */
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();

    public static ChapterDownloadManager getInstance() {
        return sInstance;
    }

    /** Starts downloading a chapter (unless it already downloads) and returns its key. */
    public String download(final int bookId, int chapId, int priority) {
        final String path = PATH.getChapPathName(bookId, chapId);
        // On a duplicate request the running download's key is returned, and its priority stays as
        // it was.
        if (jobs.containsKey(path)) {
            return path;
        }
        String url = URL.appendURLParam(URL.URL_CHAPTER_DOWNLOAD + "&bid=" + bookId + "&cid=" + chapId);
        // The path serves both as the task's key in DownloadRecords and as its target file.
        DownloadTask task = new DownloadTask(path, url, path);
        final Job job = new Job(bookId, priority, task);
        jobs.put(path, job);
        task.start(new DownloadTask.ProgressListener() {
            @Override
            public void onEventProgress(DownloadTask.Progress progress, boolean done) {
                // The two-argument remove drops the entry only if it still maps to this job, so a
                // newer job for the same path is kept.
                jobs.remove(path, job);
                if (done) {
                    ChapterStore.getInstance().add(path);
                }
                Handler handler = APP.getCurrHandler();
                if (handler != null) {
                    // The message goes to whichever screen is current when the download ends, not
                    // to the one that asked; with no screen it is dropped.
                    handler.obtainMessage(done ? 111 : 112, path).sendToTarget();
                }
            }
        });
        return path;
    }

    public String startDownload(int bookId, int chapId, int priority) {
        return download(bookId, chapId, priority);
    }

    public String downloadChapter(int bookId, int chapId, int priority) {
        return download(bookId, chapId, priority);
    }

    /** Cancels the download of this key; its screen hears nothing. */
    public void cancel(String key) {
        // The null check matters because a ConcurrentHashMap throws on a null key.
        Job job = key == null ? null : jobs.remove(key);
        if (job != null) {
            job.task.cancel();
        }
    }

    public void cancelTask(String key) {
        cancel(key);
    }

    public void cancelDownload(String key) {
        cancel(key);
    }

    public void cancelAll() {
        // Iterating the key set while cancel removes entries is allowed: ConcurrentHashMap
        // iterators are weakly consistent and never throw ConcurrentModificationException.
        for (String key : jobs.keySet()) {
            cancel(key);
        }
    }

    /** Cancels the book's downloads of this priority, before a chapter of it is asked for. */
    public void clearBookTasks(int bookId, int priority) {
        for (Map.Entry<String, Job> entry : jobs.entrySet()) {
            // Both book and priority must match; e.g. clearBookTasks(12, 1) leaves book 12's
            // priority-0 downloads running.
            if (entry.getValue().bookId == bookId && entry.getValue().priority == priority) {
                cancel(entry.getKey());
            }
        }
    }

    public void prepare(int bookId, int priority) {
        clearBookTasks(bookId, priority);
    }

    public void prepareDownload(int bookId, int priority) {
        clearBookTasks(bookId, priority);
    }

    /** Whether a chapter (by its key) or a book (by a DownloadKeys key) downloads. */
    public boolean isDownloading(String key) {
        if (key == null) {
            return false;
        }
        // A chapter key is the map key itself, so it is looked up directly before the book keys
        // are tried.
        if (jobs.containsKey(key)) {
            return true;
        }
        for (Job job : jobs.values()) {
            String bookId = String.valueOf(job.bookId);
            // For a job of book 12, both "chap_12" and the book's chapter-folder key match.
            if (key.equals(DownloadKeys.buildKey(bookId)) || key.equals(DownloadKeys.buildAltKey(bookId))) {
                return true;
            }
        }
        return false;
    }
}
