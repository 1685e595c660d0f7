/*
 * Holds the chapter-end text items of one book, keyed by their 1-based chapter, and turns one into
 * an HTML footer for the layout core. The like state arrives through setBookmarkState. update asks
 * the core to reload its patch items when a stored chapter name matches. release drops the core,
 * reset drops the like flag, and clear drops the items.
 */
package chaptertext;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * The chapter-end texts of an online book, by 1-based chapter. They come with the book server's
 * chapter data; a book without them (every local book) has none.
 */
public class ChapterTextCache {
    private final String mBookId;
    /**
     * put replaces an earlier item stored for the same chapter.
     */
    private final Map<Integer, ChapterTextItem> mItems = new HashMap<>();
    private LayoutCore mCore;
    private boolean mLiked;

    public ChapterTextCache(String bookId) {
        mBookId = bookId;
    }

    public void setLayoutCore(LayoutCore core) {
        mCore = core;
    }

    public void put(ChapterTextItem item) {
        mItems.put(item.chapter, item);
    }

    public ChapterTextItem getItem(int chapter, boolean isNext) {
        // A chapter that was never put gives null.
        return mItems.get(chapter);
    }

    /** nothing to fetch for a chapter that has no text here */
    public void preload(int chapter) {
    }

    /** the like state found by the bookmark cache */
    public void setBookmarkState(boolean liked, Integer likeCount) {
        mLiked = liked;
    }

    public JNIChapterPatchItem buildPatchItem(ChapterTextItem item, boolean isNext) {
        if (item == null || item.text == null) {
            return null;
        }
        // Either the cache-wide flag or the item's own flag shows a filled heart. Otherwise the
        // footer carries an iReaderDianZhan link with the book id, behind an empty heart.
        String like = (mLiked || item.liked) ? "&#10084;" : "<a href=\"iReaderDianZhan://" + mBookId + "\">&#9825;</a>";
        String html = "<div class=\"chap-text\"><p>" + item.text + "</p><p>" + like + "</p></div>";
        return new JNIChapterPatchItem(mBookId, "text", html.getBytes(Charset.forName("UTF-8")));
    }

    public void update(String chapterName) {
        for (ChapterTextItem item : mItems.values()) {
            if (chapterName != null && chapterName.equals(item.chapterName) && mCore != null) {
                // Reloads once for each matching item, and never after release has dropped the
                // core.
                mCore.reloadChapterPatchItem(false);
            }
        }
    }

    public void release() {
        mCore = null;
    }

    public void reset() {
        // Clears only the like flag; the items and the core stay.
        mLiked = false;
    }

    public void clear() {
        mItems.clear();
    }
}
