/*
 * Adds catalog calls to the engine-opened book that all answer from the engine's layout. The
 * listener gets the current chapter count at once, on the calling thread.
 */
package book;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import app.reader.chapter.BaseChapterProvider;

/** A book read chapter by chapter; its catalog and details come from the book server. */
public class ChapterBookProvider extends BaseChapterProvider {

    public interface ChaptersListener {
        void onChaptersLoaded(int count);
    }

    private BaseFragment mFragment;

    public ChapterBookProvider(String filePath) {
        super(filePath);
    }

    public void setFragment(BaseFragment fragment) {
        mFragment = fragment;
    }

    /** the chapter count of the book as laid out */
    public void initChapterInfo() {
        // Meant for after openBook; before an engine is set, the count is 0.
        bookItem.mChapterCount = getChapterCount();
    }

    /** the catalog as laid out (no book server here) */
    public void loadChapters(boolean refresh, ChaptersListener listener) {
        if (listener != null) {
            // Called synchronously, with 0 when no engine is set; refresh changes nothing.
            listener.onChaptersLoaded(getChapterCount());
        }
    }

    /** the book's details are those of its record (no book server here) */
    public void loadBookInfo() {
    }
}
