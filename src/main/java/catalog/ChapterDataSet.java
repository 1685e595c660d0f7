/*
 * Lists chapters by name and marks the one whose id equals the index given at creation.
 */
package catalog;

import com.torbedor.iReader.JNI.parser.ChapterItem;

import java.util.List;

/** The chapters of the book; the one being read is marked. */
public class ChapterDataSet extends CatalogDataSet<ChapterItem> {
    private final int mCurrentChapter;

    public ChapterDataSet(List<ChapterItem> chapters, int currentChapter) {
        super(chapters);
        mCurrentChapter = currentChapter;
    }

    @Override
    protected CharSequence getText(ChapterItem item) {
        return item.getName();
    }

    @Override
    protected boolean isCurrent(ChapterItem item) {
        // Compares the chapter id with the current index, so an index of -1 marks no chapter.
        return item.getId() == mCurrentChapter;
    }

    /** Where the current chapter is in the list, 0 when it is not there. */
    public int getCurrentPosition() {
        // Linear scan; a list with no match gives 0, the same answer as when the first row is
        // current.
        for (int i = 0; i < getCount(); i++) {
            if (isCurrent(getItem(i))) {
                return i;
            }
        }
        return 0;
    }
}
