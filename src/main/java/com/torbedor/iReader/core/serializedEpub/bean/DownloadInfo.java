/*
 * A plain holder of public fields naming one chapter's order: its book, chapter, purchase unit and
 * preview address.
 */
package com.torbedor.iReader.core.serializedEpub.bean;

/** Which chapter an order is for and where its preview comes from. */
public class DownloadInfo {
    public int bookId;
    public int chapterId;
    /** How many chapters one purchase covers. */
    public int feeUnit;
    public String chapterPreReadUrl;
}
