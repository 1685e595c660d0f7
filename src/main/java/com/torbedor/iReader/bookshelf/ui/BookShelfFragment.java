package com.torbedor.iReader.bookshelf.ui;

/** The bookshelf screen's state that the reader changes. */
public class BookShelfFragment {
    /** The shelf's first-show greeting is still due; opening a recommended book from the reader clears it. */
    public static boolean sFirstShow = true;
}
