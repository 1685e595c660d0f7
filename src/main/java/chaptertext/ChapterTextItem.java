/*
 * Plain data holder for one chapter's end text, read by the chapter text and bookmark caches.
 */
package chaptertext;

/** The text shown after a chapter (the author's words) and the chapter's like state. */
public class ChapterTextItem {
    /** 1-based chapter */
    public int chapter;
    public String chapterName;
    public String text;
    public boolean liked;
    /**
     * BookmarkCache.getBookmarkData hands this count out.
     */
    public int likeCount;
}
