/*
 * Recognises links with the "ireader" scheme and routes them. A "book" host that carries a path
 * query is opened straight in the reader through BookOpener; anything else starts the shelf screen
 * with the link as its data. Callers check isSchemeUri first, since handle reads the link without
 * a null check.
 */
package t7;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import n6.BookOpener;

/** The app's links: ireader://book?path=<book file> opens a book; any other ireader:// link opens the shelf. */
public class SchemeUtils {

    public static final String SCHEME = "ireader";

    public static boolean isSchemeUri(Uri uri) {
        // The comparison is exact and case-sensitive; null gives false.
        return uri != null && SCHEME.equals(uri.getScheme());
    }

    /** Opens the link's target; on a cold start the reader goes back to the shelf. */
    public static void handle(Uri uri, boolean coldStart) {
        String path = "book".equals(uri.getHost()) ? uri.getQueryParameter("path") : null;
        if (path != null) {
            BookOpener.open(path, 0, 0, false, false, false, coldStart, false, 0, 0, null, 0, null);
            return;
        }
        Context context = APP.getAppContext();
        Intent intent = new Intent(context, ActivityBookShelf.class).setData(uri);
        // The application context is not an Activity, so the new-task flag is needed to start an
        // activity from it.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
