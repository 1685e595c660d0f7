/*
 * A plain mutable holder handed to a PageDecorator when a chapter download ends, naming what was
 * fetched and where it was saved.
 */
package downloadcallback;

/** One chapter download: the book, the 1-based chapter and the file it is saved to. */
public class ChapterTask {
    public int bookId;
    public int chapter;
    public String savePath;

    public ChapterTask(int bookId, int chapter, String savePath) {
        this.bookId = bookId;
        this.chapter = chapter;
        this.savePath = savePath;
    }
}
