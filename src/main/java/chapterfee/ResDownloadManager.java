/*
 * Starts a DownloadTask for a ResDownloadTask and forwards each of its progress events to the
 * decorator's onFinish.
 */
package chapterfee;

import com.torbedor.iReader.app.URL;

import decor.PageDecorator;
import download.DownloadTask;

/** Runs resource downloads; the decorator hears onFinish(task, saved, path or why not) on the main thread. */
public class ResDownloadManager {
    private static final ResDownloadManager sInstance = new ResDownloadManager();

    public static ResDownloadManager getInstance() {
        return sInstance;
    }

    public void start(final ResDownloadTask task, final PageDecorator decorator) {
        // The URL passes through URL.appendURLParam before use; task.path is given both as the
        // first argument and as the target file.
        new DownloadTask(task.path, URL.appendURLParam(task.url), task.path).start(new DownloadTask.ProgressListener() {
            @Override
            public void onEventProgress(DownloadTask.Progress progress, boolean done) {
                if (decorator != null) {
                    // Runs on every progress event, not only the last; while done is false, the
                    // third argument is progress.failReason.
                    decorator.onFinish(task, done, done ? task.path : progress.failReason);
                }
            }
        });
    }
}
