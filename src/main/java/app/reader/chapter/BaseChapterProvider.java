/*
 * Opens the book in its LayoutCore and records the result on the shared BookContext state.
 * setLayoutCore must be called before openBook, or the call fails with ERROR_NO_CORE.
 */
package app.reader.chapter;

import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.BookProperty;

/**
 * A book laid out by the page engine from its file: opening puts it in the engine at the start
 * position (else the saved one).
 */
public class BaseChapterProvider extends BookContext {
    /** openBook(): there is no engine to lay the book out */
    public static final int ERROR_NO_CORE = 1;

    /** what the engine knows of the open book */
    public BookProperty bookProperty;

    public BaseChapterProvider(String filePath) {
        super(filePath);
    }

    /** 0 when the book is laid out, else the engine's error code */
    @Override
    public int openBook() {
        if (layoutCore == null) {
            mLoadFailed = true;
            return ERROR_NO_CORE;
        }
        String position = mStartPosition != null ? mStartPosition : mPosition;
        // The start position is used once. It is cleared so that a later reopen through reload
        // starts at the saved position.
        mStartPosition = null;
        // the engine lays the pages out knowing which store book (and which format) it is
        layoutCore.getBookProperty().mBookId = bookItem.mBookID;
        layoutCore.getBookProperty().mBookType = bookItem.mType;
        if (!layoutCore.openBook(bookItem.mFile, position)) {
            mLoadFailed = true;
            ZLError error = layoutCore.getOpenError();
            // An error the engine doesn't report, or reports with code 0, still maps to 1, so
            // callers never see 0 on a failure.
            return error == null || error.code == 0 ? ERROR_NO_CORE : error.code;
        }
        bookProperty = layoutCore.getBookProperty();
        bookProperty.mBookId = bookItem.mBookID;
        bookProperty.mBookName = bookItem.mName;
        mOpened = true;
        mLoadFailed = false;
        mStatus = 0;
        // The chapter count is copied to the record only after a successful open, when the
        // engine's catalog is known.
        bookItem.mChapterCount = getChapterCount();
        return 0;
    }

    /** chapter-end reward videos: the ad service never has one */
    public boolean isRewardEnabled() {
        return false;
    }
}
