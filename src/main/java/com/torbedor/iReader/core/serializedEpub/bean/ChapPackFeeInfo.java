/*
 * A plain data holder for a chapter pack's purchase: public fields with no checks, filled and read
 * by the code that buys packs.
 */
package com.torbedor.iReader.core.serializedEpub.bean;

/** A pack of chapters to buy and download: its book and chapter range (1-based). */
public class ChapPackFeeInfo {
    public int bookId;
    public String bookName;
    public int startIndex;
    public int endIndex;
    /** The chapters the user owns, as "start-end" ranges joined by commas. */
    public String assetInfo;
}
