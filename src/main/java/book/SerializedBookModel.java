/*
 * Tells whether a chapter still has to be fetched before it can be shown, by asking the inherited
 * layout core.
 */
package book;

import app.reader.chapter.BaseChapterProvider;

/** A serialized EPUB: chapters come one by one from the book server. */
public class SerializedBookModel extends BaseChapterProvider {

    public SerializedBookModel(String filePath) {
        super(filePath);
    }

    /** a chapter not laid out yet has to be downloaded first */
    public boolean needsDownload(int chapIndex) {
        // With no layoutCore yet, every index counts as needing a download; once it exists, the
        // core decides for each chapter.
        return layoutCore == null || layoutCore.isMissingChap(chapIndex);
    }
}
