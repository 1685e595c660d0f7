/*
 * Contract for the reading pendant laid over the reader. The reader tells it which book is open
 * (id, type and names), then passes it progress, page turns, configuration and multi-window
 * changes, shows or hides it, and calls finish at the end.
 */
package com.torbedor.iReader.module.idriver.business;

import android.content.res.Configuration;

/**
 * The reading pendant a business module lays over the reader (handed in by BusinessProxy).
 */
public interface IReadWidget {
    /** bookType: the book's type (BookItem.mType) */
    void initDataManager(String bookId, int bookType);

    void setBookName(String bookName);

    void setFileName(String fileName);

    /** progress: the book's reading progress */
    void refresh(int progress);

    void onPaging();

    void showReadingPendantView();

    void hideReadingPendantView();

    void closeMenu();

    void onConfigurationChanged(Configuration newConfig);

    void onCustomMultiWindowChanged(boolean inMultiWindow);

    void finish();
}
