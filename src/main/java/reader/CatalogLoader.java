package reader;

import android.app.Activity;
import android.widget.TextView;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

import java.util.ArrayList;

import app.reader.chapter.BookContext;

/**
 * The issue catalog of a magazine being read: the issue files downloaded while it is open (their
 * paths), and the catalog's action button, enabled once the open issue's chapter is loaded.
 */
public class CatalogLoader {
    private final BookContext mBook;
    /** the catalog's action button (open the newest issue); null until the panel is built */
    public TextView actionView;
    public final ArrayList<String> issuePaths = new ArrayList<>();
    public boolean loaded;
    public boolean chapterLoaded;
    /** the panel is shown by the magazine menu; nothing here opens it */
    private boolean mShowing;

    public CatalogLoader(Activity activity, LayoutCore core, BookContext book) {
        mBook = book;
    }

    /** reads the issue list: the magazine's own file first */
    public void load() {
        issuePaths.clear();
        if (mBook != null && mBook.getBookItem() != null && mBook.getBookItem().mFile != null) {
            issuePaths.add(mBook.getBookItem().mFile);
        }
        loaded = true;
    }

    /** an issue file finished downloading: it joins the list, newest first */
    public void updateToken(String path) {
        if (path != null && !issuePaths.contains(path)) {
            issuePaths.add(0, path);
        }
    }

    public void onChapterLoaded() {
        chapterLoaded = true;
        if (actionView != null) {
            actionView.setEnabled(true);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void close() {
        mShowing = false;
    }

    public void release() {
        close();
        issuePaths.clear();
        actionView = null;
    }
}
