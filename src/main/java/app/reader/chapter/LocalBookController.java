/*
 * Asks the page engine which chapters lack text, and treats a store book's chapter as a fee
 * chapter while its serialized file is absent.
 */
package app.reader.chapter;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

/**
 * A book kept on the device, with the chapter-end items of ChapterFooterLoader; a chapter is
 * missing while the engine has no text for it.
 */
public class LocalBookController extends ChapterFooterLoader {

    public LocalBookController(String filePath) {
        super(filePath);
    }

    public boolean isChapterMissing(int chapIndex) {
        // With no engine set, every chapter counts as missing.
        return layoutCore == null || layoutCore.isMissingChap(chapIndex);
    }

    public boolean needsDownload(int chapIndex) {
        return isChapterMissing(chapIndex);
    }

    /**
     * a chapter of a store book that is not on the device yet (its file is downloaded once it is
     * free or bought): the book server's order says whether it must be bought
     */
    public boolean isFeeChapter(int chapIndex) {
        // Local books (store id 0) never have fee chapters. The file is looked up by 1-based
        // chapter number, so index 0 checks chapter 1.
        return bookItem.mBookID != 0
                && !FILE.isExist(PATH.getSerializedEpubChapPathName(bookItem.mBookID, chapIndex + 1));
    }
}
