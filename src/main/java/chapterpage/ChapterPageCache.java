/*
 * Every method does nothing and buildPatchItem always returns null, so no extra page follows any
 * chapter.
 */
package chapterpage;

import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;

/**
 * The ad page shown after a chapter of an online book. Ads come from the ad service, which
 * never has one here (no ad is ever available), so no page is built.
 */
public class ChapterPageCache {

    /**
     * The book id is not kept.
     */
    public ChapterPageCache(String bookId) {
    }

    public JNIChapterPatchItem buildPatchItem(int chapter, boolean isNext) {
        return null;
    }

    public void preload(int chapter) {
    }

    public void refresh(int chapter) {
    }

    public void updatePageCount(int totalPages) {
    }
}
