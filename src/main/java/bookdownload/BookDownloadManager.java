/*
 * Answers download and search state for a book file from the file system and from the shared
 * FullTextSearch flag.
 */
package bookdownload;

import java.io.File;

/** Whole-book downloads (the shelf's, see BookShelfController), found by the book's file. */
public class BookDownloadManager {
    private static final BookDownloadManager sInstance = new BookDownloadManager();

    public static BookDownloadManager getInstance() {
        return sInstance;
    }

    /** A book file is downloading while its partial file (HttpChannel's ".tmp") exists. */
    public boolean isDownloading(String bookFile) {
        // For "a.epub" the check is whether "a.epub.tmp" exists; a null file is never downloading.
        return bookFile != null && new File(bookFile + ".tmp").exists();
    }

    /** Whether a full-text search is running (on the open book). */
    public boolean isSearching(String bookFile) {
        // Besides a non-null file, the answer is the one global search flag.
        return bookFile != null && FullTextSearch.getInstance().isRunning();
    }
}
