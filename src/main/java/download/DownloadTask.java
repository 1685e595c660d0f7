/*
 * Wraps one HttpChannel download: start() registers the task in DownloadRecords and raises the
 * DownloadStatus count, and the first end, by event or by cancel, undoes both through end().
 */
package download;

import com.torbedor.net.HttpChannel;

import http.HttpListener;
import http.HttpTask;

/**
 * One file download: url into path (through the app's HTTP client), known by its key in
 * DownloadRecords while it runs. The listener hears once, on the main thread.
 */
public class DownloadTask {
    /** How a download ended. */
    public interface ProgressListener {
        void onEventProgress(Progress progress, boolean done);
    }

    /** A download's state when its listener hears: its task and, on failure, why. */
    public static class Progress {
        public final DownloadTask task;
        public final Object failReason;

        public Progress(DownloadTask task, Object failReason) {
            this.task = task;
            this.failReason = failReason;
        }
    }

    /**
     * DownloadRecords files the task under this key; the callers use either the url or the target
     * path as the key.
     */
    public final String key;
    public final String url;
    public final String path;
    private final HttpChannel channel = new HttpChannel();

    public DownloadTask(String key, String url, String path) {
        this.key = key;
        this.url = url;
        this.path = path;
    }

    public void start(final ProgressListener listener) {
        DownloadRecords.getInstance().add(this);
        DownloadStatus.getInstance().begin();
        // The listener is set before download() starts, so no event can arrive unheard.
        channel.setOnHttpEventListener(new HttpListener() {
            @Override
            public void onHttpEvent(HttpTask task, int event, Object obj) {
                end();
                if (listener != null) {
                    // Only event 7 counts as done; then failReason is null, and otherwise it
                    // carries the event's object.
                    listener.onEventProgress(new Progress(DownloadTask.this, event == 7 ? null : obj), event == 7);
                }
            }
        });
        channel.download(url, path);
    }

    /** Stops it; its listener does not hear. */
    public void cancel() {
        channel.cancel();
        end();
    }

    private void end() {
        // DownloadRecords.remove returns true only once per task, so the counter drops once even
        // if both a cancel and an event reach here.
        if (DownloadRecords.getInstance().remove(this)) {
            DownloadStatus.getInstance().end();
        }
    }
}
