/*
 * Holds only the callback that BookmarkCache.load fires once the liked chapters have been read.
 */
package bookmark;

/** Loading the chapter-end "like" state of a book. */
public class BookmarkLoader {

    public interface BookmarkListener {
        /** the state of the book's chapters is loaded */
        void onLoaded(boolean curChapter);
    }
}
