package com.torbedor.iReader.app;

import com.torbedor.iReader.plugin.PluginRely;

/**
 * Server addresses. The base address is a setting: the system property "ireader.server"
 * (this machine when unset); setBase() points every address at another base.
 */
public class URL {
    public static String URL_BASE;
    public static String BARCODE_URL;
    /** Base of the web pages that shares link to (a book: /share/<bookId>). */
    public static String URL_SHARE_BASE;
    /** POST content=<note>: {"code": 0, "body": 1} when the note may be shown. */
    public static String URL_SHARE_NOTE_CHECK;
    /** The cover of a book: append the book id. */
    public static String URL_COVER_DOWNLOAD;
    /** The forum page of a book: append the book id. */
    public static String URL_BOOK_BBS;

    static {
        setBase(System.getProperty("ireader.server", "http://127.0.0.1:8080"));
    }

    public static void setBase(String base) {
        URL_BASE = base;
        BARCODE_URL = base + "/zybook/u/p/book.php?act=isbn";
        URL_SHARE_BASE = base + "/zyshare";
        URL_SHARE_NOTE_CHECK = base + "/zyshare/note/check";
        URL_COVER_DOWNLOAD = base + "/zybook/cover?bid=";
        URL_BOOK_BBS = base + "/zybook/bbs?bid=";
    }

    /** appends the client's common parameters */
    public static String appendURLParam(String url) {
        if (url == null) {
            return null;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + "pc=android&p3=" + PluginRely.getP3();
    }
}
