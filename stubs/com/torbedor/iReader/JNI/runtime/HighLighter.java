// Stand-in for the native layout/render engine's overlay drawer: the selection colour and the
// bookmarks of the book; it marks a page that holds a bookmark.
package com.torbedor.iReader.JNI.runtime;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;

import com.torbedor.iReader.read.Book.BookMark;

import java.util.ArrayList;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import idea.IdeaNoteManager;

public class HighLighter {

    public enum SelectMode {
        line
    }

    private LayoutCore mCore;
    private ArrayList<BookMark> mBookMarks = new ArrayList<>();
    private int mSelectColor = 0x6633B5E5;
    private boolean mNightMode;
    private int mWidth;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HighLighter(Handler handler) {
    }

    public void setCore(LayoutCore core) {
        mCore = core;
    }

    /** the ribbon is drawn the same way in vertical layout */
    public void setIsVertical(boolean vertical) {
    }

    public void setCurrentWidth(int width, int height) {
        mWidth = width;
    }

    public void setSelectColor(int color) {
        mSelectColor = color;
    }

    public int getSelectColor() {
        return mSelectColor;
    }

    public void setNightMode(boolean night) {
        mNightMode = night;
    }

    public void setBookMarks(ArrayList<BookMark> marks) {
        mBookMarks = marks == null ? new ArrayList<BookMark>() : marks;
    }

    public ArrayList<BookMark> getBookMarks() {
        return mBookMarks;
    }

    public boolean currPageIsHasBookMark() {
        if (mCore == null) {
            return false;
        }
        for (BookMark mark : mBookMarks) {
            if (mCore.isPositionInCurPage(mark.mPositon)) {
                return true;
            }
        }
        return false;
    }

    /** Drawn by the engine over the page: a ribbon at the top right of a bookmarked page. */
    public void onDraw(Canvas canvas) {
        if (currPageIsHasBookMark()) {
            int w = mWidth > 0 ? mWidth : canvas.getWidth();
            mPaint.setColor(mNightMode ? 0xFF8C3A3A : 0xFFE53935);
            canvas.drawRect(w - 60, 0, w - 30, 70, mPaint);
        }
    }

    public void clearPicture() {
        if (mCore != null) {
            mCore.exitHighlight();
        }
    }

    public void recycle() {
        mCore = null;
        mBookMarks = new ArrayList<>();
    }

    /** The reader, told of the pages the engine inserts (it inserts none here, so it is not kept). */
    public void setInsertAdListener(JNIEventCallback listener) {
    }

    /** The book's ideas, whose marks are drawn with the highlights. */
    private IdeaNoteManager mIdeaManager;

    public void setIdeaManager(IdeaNoteManager ideaManager) {
        mIdeaManager = ideaManager;
    }

    /** the number of ideas on the paragraph (chapter 1-based), which the engine marks after it */
    public int getParagraphIdeaCount(int chapter, int paragraph) {
        return mIdeaManager == null ? 0 : mIdeaManager.getIdeaCount(chapter, paragraph, null);
    }
}
