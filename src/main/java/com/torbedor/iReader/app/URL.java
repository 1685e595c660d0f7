/*
 * Holds the server addresses as static strings that setBase fills from one base. The static
 * initializer runs setBase once with the system property or a local default, and a later setBase
 * call rewrites every address at once. Callers read the fields directly, so a string read before a
 * setBase change still holds the old base. Addresses come in three shapes: ones with a query
 * already begun that take more &name=value pairs, ones ending in a parameter name that take a
 * value appended, and String.format patterns with %d or %s placeholders.
 */
package com.torbedor.iReader.app;

import com.torbedor.iReader.plugin.PluginRely;

/**
 * Server addresses. The base address is a setting: the system property "ireader.server"
 * (this machine when unset); setBase() points every address at another base.
 */
public class URL {
    /** GET &bookId=: {"code": 0, "body": {"state": true}} when the user follows the book's updates. */
    public static String URL_GET_UPDATE_NOTIFY;
    /** GET &bookId=&set=1|0: follows or stops following the book's updates; the reply as above. */
    public static String URL_CHANGE_UPDATE_NOTIFY;
    /** GET &bookId=: the shared resources (pub_res) of a serialized EPUB book. */
    public static String URL_EPUB_PUB_RES_DOWNLOAD;
    /** GET &bid=&cid=: the file of one chapter of an online book. */
    public static String URL_CHAPTER_DOWNLOAD;
    /**
     * The base exactly as given to setBase, with no slash added or trimmed.
     */
    public static String URL_BASE;
    public static String BARCODE_URL;
    /** Base of the web pages that shares link to (a book: /share/<bookId>). */
    public static String URL_SHARE_BASE;
    /** POST content=<note>: {"code": 0, "body": 1} when the note may be shown. */
    public static String URL_SHARE_NOTE_CHECK;
    /** The cover of a book: append the book id. */
    public static String URL_COVER_DOWNLOAD;
    /** GET: the plug-in server's list, a JSON object of plug-in ids and their newest versions. */
    public static String URL_PLUGIN_LIST;
    /** The forum page of a book: append the book id. */
    public static String URL_BOOK_BBS;

    /** POST of a report on a book page (bid, bname, btype, cid, cname, content). */
    public static String URL_BOOK_REPORT;
    /** The idea list of a paragraph: format with the book id, the chapter and the note key. */
    public static String URL_IDEA_NOTE_LIST;
    /** More books for a local book; it has its '?' already. */
    public static String URL_MORE_BOOK_NEW;
    /** The page that sells chapters: append &bid=&cid=&pk=&pca=&vBuy=. */
    public static String URL_PACKORDER;
    /** The page that rewards the author of a book: append the book id. */
    public static String URL_BOOK_REWARD;
    /** Another reader's idea: format with the idea id, its circle id, the book id and its unique key. */
    public static String URL_IDEA_OTHER_DETAIL;
    /** The reader's own idea: format with the book id and its unique key. */
    public static String URL_IDEA_OWNER_DETAIL;
    /** A chapter of a serialized EPUB book: format with the book id and the 1-based chapter. */
    public static String URL_SERIAL_CHAP_DOWNLOAD;
    /** The page the reader goes to when it comes back to the front ("" for none). */
    public static String URL_NAVI_BOOKBROWSER_2_ONLINE = "";
    /** POST of a book (bookId or bookTitle): the books recommended at its chapter ends. */
    public static String URL_REC_BOOK;
    /** POST of a content error report (a form: user, book, chapter, type, message); "ok" in the reply when taken. */
    public static String URL_FIND_ERROR;
    /** The recent activity of a book's circle (JSON recentCount, chapterDiscussion): append "&bid=" and the book id. */
    public static String URL_CIRCLE_RECENT_COUNT;
    /** The chapter-pack keys of a book: append the book id. */
    public static String URL_EBK3_KEY_DOWNLOAD;
    /** GET &bid=&cid=: the book server's order of a chapter (JSON of a ReadOrder: its price and fee page). */
    public static String URL_CHAPTER_ORDER;

    static {
        // Runs when the class first loads, so every field is set before any caller can read it;
        // with no property set, the local default base is used.
        setBase(System.getProperty("ireader.server", "http://127.0.0.1:8080"));
    }

    /**
     * The base is joined as is: a base ending in '/' gives addresses with a double slash.
     * URL_NAVI_BOOKBROWSER_2_ONLINE is the one field not set here, so it keeps its value.
     */
    public static void setBase(String base) {
        URL_BASE = base;
        URL_GET_UPDATE_NOTIFY = base + "/zybook/notify/get?act=update";
        URL_CHANGE_UPDATE_NOTIFY = base + "/zybook/notify/set?act=update";
        URL_EPUB_PUB_RES_DOWNLOAD = base + "/zybook/epub/pubres?act=down";
        URL_CHAPTER_DOWNLOAD = base + "/zybook/chapter?act=down";
        BARCODE_URL = base + "/zybook/u/p/book.php?act=isbn";
        URL_SHARE_BASE = base + "/zyshare";
        URL_SHARE_NOTE_CHECK = base + "/zyshare/note/check";
        URL_COVER_DOWNLOAD = base + "/zybook/cover?bid=";
        URL_PLUGIN_LIST = base + "/zyplugin/list";
        URL_BOOK_BBS = base + "/zybook/bbs?bid=";
        URL_REC_BOOK = base + "/zybook/recommend/local";
        URL_EBK3_KEY_DOWNLOAD = base + "/zybook/ebk3/key?bid=";
        URL_CHAPTER_ORDER = base + "/zybook/chapter/order?act=order";
        URL_FIND_ERROR = base + "/zybook/finderror";
        URL_CIRCLE_RECENT_COUNT = base + "/zycircle/recent?act=count";
        URL_BOOK_REPORT = base + "/zybook/report";
        // Example: String.format(URL_IDEA_NOTE_LIST, 12, 3, "k") fills bid=12, cid=3, key=k; %d
        // needs integer arguments, so a String id throws IllegalFormatConversionException.
        URL_IDEA_NOTE_LIST = base + "/zybook/idea/list?bid=%d&cid=%d&key=%s";
        URL_MORE_BOOK_NEW = base + "/zybook/more?from=reader";
        // Both placeholders are %d, so the book id and the chapter must be passed as integers.
        URL_SERIAL_CHAP_DOWNLOAD = base + "/zybook/serial/chap?bid=%d&cid=%d";
        URL_PACKORDER = base + "/zybook/order/pack?act=order";
        URL_BOOK_REWARD = base + "/zybook/reward?bid=";
        // All four placeholders are %s, so ids of any type can be passed to String.format here.
        URL_IDEA_OTHER_DETAIL = base + "/zybook/idea/detail?id=%s&circleId=%s&bid=%s&unique=%s";
        URL_IDEA_OWNER_DETAIL = base + "/zybook/idea/mine?bid=%s&unique=%s";
    }

    /** appends the client's common parameters */
    public static String appendURLParam(String url) {
        // Adds pc=android and the p3 value through Util.pinUrlParam; PluginRely.getP3() is read on
        // every call, so the value follows the current p3.
        return com.torbedor.iReader.tools.Util.pinUrlParam(url, "pc=android&p3=" + PluginRely.getP3());
    }

    /** appends the client's common parameters, for a page that takes them unsigned (they are never signed here) */
    public static String appendURLParamNoSign(String url) {
        // Gives exactly the same string as appendURLParam.
        return appendURLParam(url);
    }
}
