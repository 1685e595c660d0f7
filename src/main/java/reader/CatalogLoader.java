/*
 * Holds the magazine catalog's action button and enables it once the open issue's chapter is
 * loaded. The other lifecycle calls have empty bodies, so actionView is the only state that
 * changes.
 */
package reader;

import android.app.Activity;
import android.widget.TextView;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

import app.reader.chapter.BookContext;

/**
 * The issue catalog of a magazine being read, with its action button, enabled once the open
 * issue's chapter is loaded. The panel is shown by the magazine menu; nothing here opens it, so
 * the issue files downloaded while the magazine is open are not listed.
 */
public class CatalogLoader {
    /** the catalog's action button (open the newest issue); null until the panel is built */
    public TextView actionView;

    public CatalogLoader(Activity activity, LayoutCore core, BookContext book) {
    }

    public void load() {
    }

    /** an issue file finished downloading */
    public void updateToken(String path) {
    }

    /**
     * Guarded because actionView stays null until other code assigns it. A call before that, or
     * after release, does nothing.
     */
    public void onChapterLoaded() {
        if (actionView != null) {
            actionView.setEnabled(true);
        }
    }

    /**
     * Always false, so callers never see the catalog as open.
     */
    public boolean isShowing() {
        return false;
    }

    public void close() {
    }

    public void release() {
        // Once the reference is dropped, a later onChapterLoaded finds null and leaves the button
        // alone.
        actionView = null;
    }
}
