/*
 * Plain data holder for one shelf book. Callers fill and read its public fields directly, and two
 * derived checks are offered: magazine by resource type, finished by catalog status.
 */
package com.torbedor.iReader.read.Book;

/**
 * A book on the shelf: its row in the book table.
 */
public class BookItem {
    public long mID;
    public String mFile;
    public String mName;
    public int mType;
    public String mDownUrl;
    public int mBookID;
    public String mCoverPath;
    public String mAuthor;
    public int mDownStatus;
    public long mDownTotalSize;
    public String mReadPosition;
    public int mResourceType;
    public String mResourceName;
    public int mResourceId;
    public int mResourceVersion;
    /** the shelf folder (class) the book is in */
    public String mClass;
    /** 1 = the book is finished (its catalog is complete) */
    public int mBookOverStatus;
    public int mChapterCount;
    public int mNewChapCount;
    public int mAutoOrder;
    public int mBookSrc;
    public boolean mShelfHide;

    /** resource type 1 is a magazine */
    public boolean isMagazine() {
        return mResourceType == 1;
    }

    public boolean isEnd() {
        // Any status other than 1, the default 0 included, counts as not finished.
        return mBookOverStatus == 1;
    }
}
