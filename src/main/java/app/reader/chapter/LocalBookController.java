package app.reader.chapter;

/**
 * A book kept on the device in chapter files (book type 24), some of which may still have to be
 * downloaded from the book server; a chapter is missing while its file is not there.
 */
public class LocalBookController extends BaseChapterProvider {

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
