/*
 * A ChapterFooterLoader built from a book file path, with nothing added to its parent.
 */
package app.reader.chapter;

/** A footer loader for a part of a book: its chapters get no end text. */
public class ChapterFooterSubLoader extends ChapterFooterLoader {

    public ChapterFooterSubLoader(String filePath) {
        super(filePath);
    }
}
