/*
 * Builds every file path the app uses from the app context's private files and cache folders. A
 * work folder under the files folder holds fonts, books, chapters and a cache folder, and per-book
 * names are appended to those. Folder getters end in a separator, so callers can append a file
 * name directly. The methods only build strings and never create folders or files. getChapPathName
 * and getChapIDByChapPathName are a pair: the second parses the file name that the first writes.
 */
package com.torbedor.iReader.app;

public class PATH {
    /** The app's internal cache folder, ending with a separator. */
    public static String getCacheDirInternal() {
        return APP.getAppContext().getCacheDir().getAbsolutePath() + "/";
    }

    /** The app's own folder in its private storage, ending with a separator. */
    private static String getWorkDir() {
        return APP.getAppContext().getFilesDir().getAbsolutePath() + "/iReader/";
    }

    /** Installed fonts, ending with a separator. */
    public static String getFontDir() {
        return getWorkDir() + "fonts/";
    }

    /** Where the app keeps books, ending with a separator. */
    public static String getBookDir() {
        return getWorkDir() + "books/";
    }

    /** The app's cache folder, ending with a separator. */
    public static String getCacheDir() {
        return getWorkDir() + "cache/";
    }

    /** The book name without the 《》 around it. */
    public static String getBookNameNoQuotation(String name) {
        return name == null ? "" : name.replace("《", "").replace("》", "");
    }

    /** The layout cache file of a book. */
    public static String getBookCachePathNamePostfix(String bookPath) {
        // Only the file name of bookPath is kept, so the folder it sat in plays no part; e.g.
        // /sdcard/books/x.txt gives <cache>/x.txt.cache.
        return getCacheDir() + new java.io.File(bookPath).getName() + ".cache";
    }

    /** The cover image kept for a book file. */
    public static String getBookCoverPath(String bookFile) {
        // String.valueOf turns a null bookFile into the text "null", so a null file still gets a
        // path, ending in null.png.
        return getCacheDir() + "covers/" + new java.io.File(String.valueOf(bookFile)).getName() + ".png";
    }

    /** Chapter files of online books, ending with a separator. */
    public static String getChapDir() {
        return getWorkDir() + "chap/";
    }

    /** Book covers and the images shown with them, ending with a separator. */
    public static String getCoverDir() {
        return getCacheDir() + "covers/";
    }

    /** the cover file of a book file (the same file as getBookCoverPath) */
    public static String getCoverPathName(String bookFile) {
        return getBookCoverPath(bookFile);
    }

    /** The downloaded file of one chapter of an online book. */
    public static String getChapPathName(int bookId, int chapId) {
        // Example: book 12, chapter 345 gives <chap>/12/345.chap, which getChapIDByChapPathName
        // reads back as 345.
        return getChapDir() + bookId + "/" + chapId + ".chap";
    }
    /** The chapter id in a path that getChapPathName made, or -1. */
    public static int getChapIDByChapPathName(String path) {
        if (path == null || !path.endsWith(".chap")) {
            return -1;
        }
        try {
            // The 5 characters dropped from the end are ".chap"; e.g. .../12/345.chap gives "345"
            // and so 345, while a name that isn't a number gives -1.
            return Integer.parseInt(path.substring(path.lastIndexOf('/') + 1, path.length() - 5));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The shared resources (pub_res) of a serialized EPUB book in this version; 0 = just downloaded. */
    public static String getSerializedEpubResPathName(int bookId, int version) {
        // Example: book 12, version 0 gives <books>/pub_res/12_0.res; each version gets its own
        // file beside the others.
        return getBookDir() + "pub_res/" + bookId + "_" + version + ".res";
    }

    /** The picture of a user (by id) as the idea list shows it. */
    public static String getUsrHeadPicPath(String userId) {
        return getCacheDir() + "head/" + userId + ".png";
    }

    /** The folder of a serialized EPUB book's chapter files (*.zycp), ending with a separator. */
    public static String getSerializedEpubBookDir(int bookId) {
        return getBookDir() + "serialized/" + bookId + "/";
    }

    /** The file of a serialized EPUB book's chapter (1-based). */
    public static String getSerializedEpubChapPathName(int bookId, int chapter) {
        return getSerializedEpubBookDir(bookId) + chapter + ".zycp";
    }

    /** the book lies in the app's own storage (not on the SD card) */
    public static boolean isInternalBook(String bookFile) {
        // Compares by string prefix against both the private files and cache folders, so paths
        // from getBookDir, getChapDir and getCacheDir all count; a null path is never internal.
        return bookFile != null && (bookFile.startsWith(APP.getAppContext().getFilesDir().getAbsolutePath())
                || bookFile.startsWith(APP.getAppContext().getCacheDir().getAbsolutePath()));
    }
}
