/*
 * Opens like BaseChapterProvider.
 */
package book;

import app.reader.chapter.BaseChapterProvider;

/** A serialized online book: its catalog grows while the author writes. */
public class SerialBookProvider extends BaseChapterProvider {

    public SerialBookProvider(String filePath) {
        super(filePath);
    }

    /** the catalog is complete once the book is finished */
    public boolean isCatalogComplete() {
        // The catalog counts as complete exactly when the book record is marked ended.
        return bookItem.isEnd();
    }
}
