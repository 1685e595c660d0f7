/*
 * Drives ReaderDelegate's catalogue window for a book of three chapters and one bookmark, using a
 * real WindowControl on a Robolectric activity. A CatalogItemListener records the bean and data
 * set of each tap. A long press on a bookmark row goes to BookmarkPresenter.deleteBookmark. The
 * test also relies on the static WindowUIChapList.gTabIndex: it is set to the chapter tab before
 * the first show, and the next show is expected to open on the last tab chosen.
 */
package catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowUIChapList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.reader.chapter.BookContext;
import app.reader.chapter.BookContextTest;
import reader.BookmarkPresenter;

/** The catalogue of an open book: a tapped chapter, the bookmark tab, and a bookmark deleted by a long press. */
@RunWith(RobolectricTestRunner.class)
public class ReaderDelegateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * These hold the bean and data set passed to the last onItemClick; they stay null until a row
     * is tapped.
     */
    private Object mTapped;
    private Object mTappedSet;

    /**
     * Searches depth first from view itself. It returns the first view of the given type whose tag
     * equals tag, or any view of that type when tag is null, and null when nothing matches.
     * Children are visited in index order, so the outermost, earliest match wins.
     */
    private static <T extends View> T find(View view, Class<T> type, Object tag) {
        if (type.isInstance(view) && (tag == null || tag.equals(view.getTag()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void catalogue_tapsAChapter_andDeletesALongPressedBookmark() throws Exception {
        BookContext book = BookContextTest.open(BookContextTest.writeBook(folder, "第1章 开始\n一些文字。\n第2章 中间\n更多文字。\n第3章 结束\n完。\n"));
        book.getBookMarks();
        // The mark goes at position 0,0 with a null first argument; true means it was stored.
        assertTrue(book.addMarkAtPosition(null, 0, 0));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WindowControl control = new WindowControl(activity);
        final BookmarkPresenter presenter = new BookmarkPresenter(activity, book, null, null);
        ReaderDelegate delegate = new ReaderDelegate(activity);
        delegate.setItemListener(new CatalogItemListener() {
            @Override
            public void onItemClick(Object bean, Object dataSet, int position) {
                mTapped = bean;
                mTappedSet = dataSet;
            }

            @Override
            public void onItemLongClick(Object bean, Object dataSet, int position) {
                // Only bookmark rows are deleted; a long press on a chapter row does nothing.
                if (dataSet instanceof BookmarkDataSet) {
                    presenter.deleteBookmark(activity, bean);
                }
            }
        });
        // gTabIndex is static and outlives each window, so it is reset here so that the first show
        // lists chapters.
        WindowUIChapList.gTabIndex = WindowUIChapList.CHAPTER_INDEX;
        delegate.show(control, book, book.layoutCore, null, 480, 800);
        View window = control.getWindow(ReaderDelegate.WINDOW_ID);
        ListView list = find(window, ListView.class, null);
        // Runs work posted on the main looper so the adapter is filled before it is counted.
        ShadowLooper.idleMainLooper();
        assertEquals(book.getChapterCount(), list.getAdapter().getCount());

        // Position 2 is the third chapter, whose ChapterItem id is 2.
        list.performItemClick(null, 2, 2);
        assertTrue(mTappedSet instanceof ChapterDataSet);
        assertEquals(2, ((ChapterItem) mTapped).getId());

        // The bookmark tab is found by its tag; after the click the same ListView's adapter holds
        // the one bookmark.
        find(window, View.class, WindowUIChapList.BOOKMARK_INDEX).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // Calls the listener directly for row 0, so the delete goes through onItemLongClick and
        // the presenter; both the list and the book's bookmarks then drop to 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, book.getBookMarks().size());

        // the bookmark tab is where the next catalogue opens
        control.dissmiss(ReaderDelegate.WINDOW_ID);
        delegate.show(control, book, book.layoutCore, null, 480, 800);
        assertSame(WindowUIChapList.BOOKMARK_INDEX, WindowUIChapList.gTabIndex);
    }
}
