/*
 * Walks the chapter window from ChapterPreloadConfig around a one-based chapter number and tells
 * the listener, in order, of each chapter that is ready. It stops at the first online chapter
 * whose file is missing at its PATH chapter path and hands that chapter, with the window end, to
 * ChapterDownloader. Chapters after that point are not reported in this call.
 */
package preload;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.PreloadListener;
import com.torbedor.iReader.tools.FILE;

import app.reader.chapter.BookContext;
import chapterdownload.ChapterDownloader;

/**
 * Gets the chapters around the one read ready: ChapterPreloadConfig.backwardCount chapters before it
 * and forwardCount after it. A local book has every chapter in its file; an online book needs each
 * chapter's file, and the first one missing starts a download of the rest of the window.
 */
public class ChapterPreloader {
    private final BookContext mBook;

    public ChapterPreloader(BookContext book) {
        mBook = book;
    }

    /** chapterNumber is one-based */
    public void preload(int chapterNumber, PreloadListener listener) {
        BookItem item = mBook.getBookItem();
        // The window is clamped to the book: chapter 1 with backward 1 gives from 1, and chapter
        // 10 of 10 with forward 1 gives to 10. An empty book gives to 0, so the loop does not run.
        int from = Math.max(1, chapterNumber - ChapterPreloadConfig.backwardCount);
        int to = Math.min(mBook.getChapterCount(), chapterNumber + ChapterPreloadConfig.forwardCount);
        for (int number = from; number <= to; number++) {
            // Local books, and books without a BookItem, count as ready; getChapterId takes the
            // zero-based index, so chapter 3 looks up index 2.
            boolean ready = mBook.isLocal() || item == null
                    || FILE.isExist(PATH.getChapPathName(item.mBookID, mBook.getChapterId(number - 1)));
            if (!ready) {
                // Passes the missing chapter's number and the window end 'to'; no later chapter is
                // checked or reported in this call.
                ChapterDownloader.getInstance().download(item.mBookID, number, item.mFile, to);
                return;
            }
            if (listener != null) {
                listener.onChapterReady(number);
            }
        }
    }
}
