/*
 * Immutable description of one download: the book id, the source URL and the target path.
 */
package chapterfee;

import task.BaseTask;

/** The download of a book's resource file from url into path. */
public class ResDownloadTask extends BaseTask {
    public final int bookId;
    public final String url;
    /**
     * On success, ResDownloadManager reports this same path to the decorator.
     */
    public final String path;

    public ResDownloadTask(int bookId, String url, String path) {
        this.bookId = bookId;
        this.url = url;
        this.path = path;
    }
}
