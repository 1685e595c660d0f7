/*
 * Plain data holder for one bookmark row; callers read and write its public fields directly.
 */
package com.torbedor.iReader.read.Book;

/**
 * A bookmark of a book: a row of the bookmark table.
 */
public class BookMark {
    public long mID;
    public long mBookID;
    /** the engine position of the marked page (spelled so by its callers) */
    public String mPositon;
    public String mSummary;
    public long mDate;
    public float mPercent;
}
