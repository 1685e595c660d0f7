// Stand-in for the chapter-fee and DRM-token service (a payment and licence server that cannot be
// had here): every token request is refused and no purchase ever finishes, so the reader stays on
// its unpaid path.
package chapterfee;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

import decor.PageDecorator;

public class ChapterFeeManager {
    private static final ChapterFeeManager sInstance = new ChapterFeeManager();
    private boolean cancelled;

    /** Cancels the pending fee request when its progress dialog is cancelled. */
    public static class CancelListener implements APP.DialogCancelListener {
        @Override
        public void onCancel(Object data) {
            getInstance().cancelled = true;
        }
    }

    public static ChapterFeeManager getInstance() {
        return sInstance;
    }

    /** Asks for the DRM token of a chapter: refused; the decorator hears onFinish(null, false, reason). */
    public void requestToken(final int bookId, final int chapter, final PageDecorator decorator, boolean silent) {
        cancelled = false;
        LOG.I("ChapterFeeManager", "token for book " + bookId + " chapter " + chapter + ": refused");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && decorator != null) {
                    decorator.onFinish(null, false, "token refused");
                }
            }
        });
    }

    /** Whether a purchase flow finished since the last clear/reset: never. */
    public boolean isFeeFinished() {
        return false;
    }

    public boolean isAutoBuy() {
        return false;
    }

    public boolean isWholeBook() {
        return false;
    }

    /** the file that the finished purchase was for */
    public String getFilePath() {
        return null;
    }

    public String getDownloadUrl() {
        return null;
    }

    public void clear() {
        cancelled = false;
    }

    public void reset() {
        cancelled = false;
    }
}
