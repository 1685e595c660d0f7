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
        return getCacheDir() + new java.io.File(bookPath).getName() + ".cache";
    }

    /** The cover image kept for a book file. */
    public static String getBookCoverPath(String bookFile) {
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
}
