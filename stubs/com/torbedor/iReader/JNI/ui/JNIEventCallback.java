// Stand-in for the native layout/render engine: the events the engine sends to the reader.
package com.torbedor.iReader.JNI.ui;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.controler.PageView;

public interface JNIEventCallback {
    enum EventType {
        EventTypeShow(1);

        public final int value;

        EventType(int value) {
            this.value = value;
        }
    }

    void onDrawPageAdItem(PageView pageView, JNIAdItem item);

    JNIHtmlItem onLoadFeeHtml(int chapIndex);

    String onLoadInformationIdeaCountEvent(int section, float startRatio, int chapIndex, float endRatio);

    JNIAdItem onLoadPageAdItem(int chapIndex, int nextChapIndex, int pageInChapter, int pageCount, RectF pageRect,
                               RectF adRect, int adType, boolean isLastPage);

    JNIAdItem[] onLoadPagePatchAdItem(int chapter, int chapterIndex, int pageInChapter, int pageCount,
                                      boolean isFirstPage, boolean isLastPage);

    /** a page is shown (eventType EventTypeShow); oldPageIndex -1 after a jump */
    void onPageEventChange(int eventType, int startPage, int changeValue, int oldPageIndex, int effect);

    void setActiveAdImageRect(RectF rect);

    JNIHtmlItem onLoadPageAdHtml(int unused, int chapIndexPos, RectF pageRect, RectF adRect, int readUserIcon,
                                 boolean inSession);

    JNIHtmlItem onLoadPagePatchHtml(int bookId, int chapterId, boolean below, boolean insert);
}
