/*
 * Builds URL_SHARE_BASE + "/share/" + bookId, so book 42 gives .../share/42, then passes it
 * through URL.appendURLParam.
 */
package n6;

import com.torbedor.iReader.app.URL;

public class BookUrlUtil {

    /** The web page of a book, the link that a share carries. */
    public static String getBookUrl(int bookId) {
        return URL.appendURLParam(URL.URL_SHARE_BASE + "/share/" + bookId);
    }
}
