/*
 * Keeps the liked chapters of one book as a comma-delimited string in the preferences. It builds a
 * footer for a liked chapter that has no chapter text. Until load runs, only likes made in this
 * session are known. buildPatchItem remembers the chapter it was last asked for, and
 * getBookmarkState reports on that chapter.
 */
package bookmark;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;

import java.nio.charset.Charset;

import chaptertext.ChapterTextItem;

/**
 * The chapters of a book the reader liked ("iReaderDianZhan://" in a chapter footer), kept in
 * the preferences; a liked chapter's footer says so.
 */
public class BookmarkCache {
    private final String mBookId;
    /**
     * Starts with a comma, and every like adds one after it, so each id sits as ",n,". Liking 3
     * then 12 gives ",3,12,", and a search for ",1," never matches inside 12.
     */
    private String mLiked = ",";
    private boolean mLoaded;
    private ChapterTextItem mTextItem;
    private int mChapter = -1;

    public BookmarkCache(String bookId) {
        mBookId = bookId;
    }

    private String key() {
        return "chapter_liked_" + mBookId;
    }

    public void load(boolean curChapter, BookmarkLoader.BookmarkListener listener) {
        // Replaces any in-memory likes with the stored string, or with "," when nothing is stored.
        mLiked = SPHelper.getInstance().getString(key(), ",");
        mLoaded = true;
        if (listener != null) {
            listener.onLoaded(curChapter);
        }
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public boolean isReady() {
        return mLoaded;
    }

    /** the chapter (1-based, as the footer's link gives it) is liked */
    public void like(int chapter) {
        if (!isLiked(chapter)) {
            // Writes the whole string back each time; the isLiked guard keeps a chapter from
            // appearing twice.
            mLiked = mLiked + chapter + ",";
            SPHelper.getInstance().setString(key(), mLiked);
        }
    }

    public boolean isLiked(int chapter) {
        return mLiked.contains("," + chapter + ",");
    }

    public void setChapterTextItem(ChapterTextItem item) {
        mTextItem = item;
    }

    /** a liked chapter without a chapter text gets a footer of its own */
    public JNIChapterPatchItem buildPatchItem(int chapIndex, boolean isNext) {
        mChapter = chapIndex;
        // chapIndex is 0-based while likes are 1-based, hence the +1; when a chapter text item is
        // set, no footer is built here.
        if (mTextItem != null || !isLiked(chapIndex + 1)) {
            return null;
        }
        String html = "<div class=\"chap-like\">&#10084;</div>";
        return new JNIChapterPatchItem(mBookId, "like", html.getBytes(Charset.forName("UTF-8")));
    }

    public boolean getBookmarkState() {
        // mChapter stays -1 until buildPatchItem is first called, which keeps the state false.
        return mChapter >= 0 && isLiked(mChapter + 1);
    }

    public Integer getBookmarkData() {
        // Gives null rather than zero when no text item has been set.
        return mTextItem == null ? null : mTextItem.likeCount;
    }

    public String getChapterName() {
        return mTextItem == null ? "" : mTextItem.chapterName;
    }
}
