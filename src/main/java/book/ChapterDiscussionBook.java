/*
 * Adds nothing to BaseChapterProvider: it opens and lays out a book file the same way.
 */
package book;

import app.reader.chapter.BaseChapterProvider;

/** A book whose chapters have discussions on the book server. */
public class ChapterDiscussionBook extends BaseChapterProvider {

    public ChapterDiscussionBook(String filePath) {
        super(filePath);
    }
}
