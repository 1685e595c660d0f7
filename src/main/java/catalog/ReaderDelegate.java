/*
 * Builds the catalogue window of the open book from three data sets: chapters from the book
 * context, bookmarks, and notes made of stored highlights plus page ideas. The data sets keep
 * references to the delegate's own lists. Later reloads clear and refill those lists in place,
 * then notify. Taps go to the outside listener; a long press also reloads marks and notes, and
 * refreshes ideas when it hit a note. Chapter refreshes and height changes act only while this
 * very window is the one WindowControl shows.
 */
package catalog;

import android.app.Activity;
import android.content.res.Configuration;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowUIChapList;

import java.util.ArrayList;
import java.util.List;

import app.reader.chapter.BookContext;
import decor.DecorResult;
import decor.PageDecorator;
import idea.IdeaNoteManager;
import ideastore.PercentIdeaStore;
import reading.PageLayerManager;

/**
 * Opens the catalogue of the open book (WindowUIChapList, window 900000001): its chapters, its
 * bookmarks and its notes. After a long press (a delete) the bookmarks and notes are read again;
 * a new catalogue of the book, or a chapter pack bought from it, fills the chapters again.
 */
public class ReaderDelegate implements PageLayerManager.PageLayerProvider {
    /**
     * The key under which WindowControl holds the window; isShowing and bindCatalog look it up by
     * this key.
     */
    public static final int WINDOW_ID = 900000001;

    private final Activity mActivity;
    private ListenerWindowStatus mStatusListener;
    private CatalogItemListener mItemListener;
    private BookContext mBook;
    private IdeaNoteManager mIdeaManager;
    private WindowControl mControl;
    private WindowUIChapList mWindow;
    private ChapterDataSet mChapterSet;
    /**
     * The same list object for the whole life of the delegate, so refreshChapters can refill it
     * under the existing ChapterDataSet.
     */
    private final ArrayList<ChapterItem> mChapters = new ArrayList<>();
    /** Hears the chapter packs bought from the catalogue: the chapters are filled again. */
    private final PageDecorator mPageDecorator = new PageDecorator() {
        @Override
        public void onResult(DecorResult result, boolean success, Object extra) {
            // A failed purchase leaves the chapter list as it is.
            if (success) {
                refreshChapters();
            }
        }
    };
    private final ArrayList<BookMark> mMarks = new ArrayList<>();
    /**
     * Holds BookHighLight and Idea objects side by side, which NoteDataSet tells apart by type.
     */
    private final ArrayList<Object> mNotes = new ArrayList<>();
    private BookmarkDataSet mMarkSet;
    private NoteDataSet mNoteSet;

    public ReaderDelegate(Activity activity) {
        mActivity = activity;
    }

    /** The book's ideas: told when a note is deleted from the catalogue. */
    public void setIdeaManager(IdeaNoteManager ideaManager) {
        mIdeaManager = ideaManager;
    }

    public void setWindowStatusListener(ListenerWindowStatus listener) {
        mStatusListener = listener;
    }

    public void setItemListener(CatalogItemListener listener) {
        mItemListener = listener;
    }

    /** Shows the catalogue over a content of width by height pixels, its list taking most of the height. */
    public void show(WindowControl control, BookContext book, LayoutCore core, RenderConfig config, int width, int height) {
        mBook = book;
        mControl = control;
        // Cleared first, so showing the window again does not append a second copy of the
        // chapters.
        mChapters.clear();
        List<ChapterItem> chapters = book == null ? null : book.getChapterList(false);
        if (chapters != null) {
            mChapters.addAll(chapters);
        }
        // Without a layout core the current index is -1, so no chapter is marked and
        // getCurrentPosition gives 0.
        mChapterSet = new ChapterDataSet(mChapters, core == null ? -1 : core.getChapIndexCur());
        // Fills mMarks and mNotes in place; the two data sets built next wrap those same lists.
        reloadMarksAndNotes();
        mMarkSet = new BookmarkDataSet(mMarks);
        mNoteSet = new NoteDataSet(mNotes);
        mWindow = new WindowUIChapList(mActivity, mChapterSet, mMarkSet, mNoteSet, new CatalogItemListener() {
            @Override
            public void onItemClick(Object bean, Object dataSet, int position) {
                if (mItemListener != null) {
                    mItemListener.onItemClick(bean, dataSet, position);
                }
            }

            @Override
            public void onItemLongClick(Object bean, Object dataSet, int position) {
                if (mItemListener != null) {
                    mItemListener.onItemLongClick(bean, dataSet, position);
                }
                // Only a long press on the notes tab refreshes the ideas, since a deleted note
                // there may be an idea.
                if (dataSet instanceof NoteDataSet && mIdeaManager != null) {
                    mIdeaManager.refreshIdeas();
                }
                // The reload runs after the outside listener, so an entry it deleted is already
                // gone when the adapters are told.
                reloadMarksAndNotes();
                mMarkSet.notifyDataSetChanged();
                mNoteSet.notifyDataSetChanged();
            }
        }, listHeight(height));
        // Whichever status listener was set before show is passed on; setting one later does not
        // reach this window.
        mWindow.setListenerWindowStatus(mStatusListener);
        control.show(WINDOW_ID, mWindow);
    }

    private int listHeight(int height) {
        // Three fifths of the height: 1920 gives 1152. A height of 0 or less falls back to the
        // screen height from the display metrics.
        return (height > 0 ? height : mActivity.getResources().getDisplayMetrics().heightPixels) * 3 / 5;
    }

    private boolean isShowing() {
        // Compares identity with the window that WindowControl holds under WINDOW_ID, so a
        // dismissed or replaced window counts as not showing.
        return mControl != null && mWindow != null && mControl.getWindow(WINDOW_ID) == mWindow;
    }

    private void refreshChapters() {
        if (isShowing() && mBook != null) {
            // A null list from the book leaves the chapter tab empty.
            List<ChapterItem> chapters = mBook.getChapterList(true);
            mChapters.clear();
            if (chapters != null) {
                mChapters.addAll(chapters);
            }
            mChapterSet.notifyDataSetChanged();
        }
    }

    /** The screen changed size (multi-window): the list keeps its share of the new height. */
    public void onConfigurationChanged(Configuration config) {
        if (isShowing()) {
            // Passing 0 forces listHeight to fall back to the current screen height.
            mWindow.setListHeight(listHeight(0));
        }
    }

    public PageDecorator getPageDecorator() {
        // The same decorator object comes back on every call, so it can be registered once.
        return mPageDecorator;
    }

    public PageLayerManager.PageLayerProvider getPageLayerProvider() {
        return this;
    }

    /** The bookmarks of the book and its notes: the highlights kept for it and its page ideas. */
    private void reloadMarksAndNotes() {
        mMarks.clear();
        mNotes.clear();
        // Without a book, or a book without its BookItem, both lists stay empty.
        BookItem item = mBook == null ? null : mBook.getBookItem();
        if (item == null) {
            return;
        }
        ArrayList<BookMark> marks = mBook.getBookMarks();
        if (marks != null) {
            mMarks.addAll(marks);
        }
        // Highlights are looked up by the server book id when it is set, else by the row id:
        // mBookID 0 with mID 5 queries bookid 5.
        mNotes.addAll(DBAdapter.getInstance().queryHighLightsByBookID(item.mBookID != 0 ? item.mBookID : item.mID));
        // Ideas are always looked up by the row id mID.
        mNotes.addAll(PercentIdeaStore.getInstance().queryByBook(item.mID));
    }

    /** The book's catalogue changed: a catalogue that is showing is shown again with it. */
    public void bindCatalog(WindowControl control, BookContext book, LayoutCore core, RenderConfig config, int width, int height) {
        // Does nothing when the catalogue is not open; otherwise it dismisses the window and
        // builds it again from the new arguments.
        if (control != null && control.isShowing(WINDOW_ID)) {
            control.dissmiss(WINDOW_ID);
            show(control, book, core, config, width, height);
        }
    }
}
