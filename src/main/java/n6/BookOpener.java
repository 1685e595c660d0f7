/*
 * Starts the reader activity with every argument packed as an intent extra. It starts from the
 * activity in front when there is one, and from the application context otherwise.
 */
package n6;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

public class BookOpener {

    /**
     * Opens the book in the reader. The extras keep the names of the welcome screen's message 110
     * (BookPathName, BookId, ChapID, OnlineRead, FromWeb, startShelef) and Activity_BookBrowser_TXT's KEY_*.
     */
    public static void open(String bookPath, int bookId, int chapId, boolean onlineRead, boolean fromShelf,
                            boolean fromWeb, boolean startShelf, boolean flag, int start, int end, String source,
                            int type, String extra) {
        Context context = APP.getCurrActivity() != null ? APP.getCurrActivity() : APP.getAppContext();
        Intent intent = new Intent(context, Activity_BookBrowser_TXT.class);
        intent.putExtra("BookPathName", bookPath);
        intent.putExtra("BookId", bookId);
        intent.putExtra("ChapID", chapId);
        intent.putExtra("OnlineRead", onlineRead);
        intent.putExtra("FromShelf", fromShelf);
        intent.putExtra("FromWeb", fromWeb);
        intent.putExtra("startShelef", startShelf);
        // The remaining values go under the reader's own KEY_* constants, so renaming one there
        // renames the extra too.
        intent.putExtra(Activity_BookBrowser_TXT.KEY_FLAG, flag);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_START, start);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_END, end);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_SOURCE, source);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_TYPE, type);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_EXTRA, extra);
        // Android refuses to start an activity from a non-activity context without
        // FLAG_ACTIVITY_NEW_TASK, so the application-context case adds it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
