package app.reader.chapter;

/**
 * A book kept on the device, with the chapter-end items of ChapterFooterLoader; a chapter is
 * missing while the engine has no text for it.
 */
public class LocalBookController extends ChapterFooterLoader {

    public LocalBookController(String filePath) {
        super(filePath);
    }

    public boolean isChapterMissing(int chapIndex) {
        return layoutCore == null || layoutCore.isMissingChap(chapIndex);
    }

    public boolean needsDownload(int chapIndex) {
        return isChapterMissing(chapIndex);
    }

    /** fees are charged by the book server: no chapter here is a fee chapter */
    public boolean isFeeChapter(int chapIndex) {
        return false;
    }
}
