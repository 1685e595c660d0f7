/*
 * Builds the two per-book keys that isDownloading accepts; e.g. book "12" gives "chap_12" and the
 * chapter dir + "12/".
 */
package downloadkey;

import com.torbedor.iReader.app.PATH;

/** Keys under which the chapter downloads of a book are known (ChapterDownloadManager.isDownloading). */
public class DownloadKeys {
    /** the book's key: "chap_" + its id */
    public static String buildKey(String bookId) {
        return "chap_" + bookId;
    }

    /** the book's other key: the folder its chapters are saved in */
    public static String buildAltKey(String bookId) {
        return PATH.getChapDir() + bookId + "/";
    }
}
