/*
 * Writes highlights straight into DBAdapter through note() and reads them back through an
 * IdeaNoteManager built for the same book id. The first test counts and pages the notes of one
 * paragraph, and the second adds the same note twice and then empties its remark. Paged results
 * arrive through IdeaQueryCallback on the main looper, so the test idles the looper after each
 * loadIdeas before reading them.
 */
package idea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import ideadata.Idea;

/** The ideas of a book: the notes of a paragraph, their pages, and a note written twice. */
@RunWith(RobolectricTestRunner.class)
public class IdeaNoteManagerTest {

    /**
     * The unique key joins "9_", the chapter, the paragraph and the remark, so notes in one
     * paragraph differ only by remark. The book id inside the key stays 9 even when a caller later
     * changes bookId.
     */
    private static BookHighLight note(int chapter, int paragraph, String remark) {
        BookHighLight light = new BookHighLight();
        light.bookId = 9;
        light.remark = remark;
        light.unique = "9_" + chapter + "_" + paragraph + remark;
        light.mIdea.chapterId = chapter;
        light.mIdea.paragraphId = paragraph;
        DBAdapter.getInstance().insertHighLight(light);
        return light;
    }

    @Test
    public void paragraphNotes_areListedInPages() {
        note(2, 5, "first");
        note(2, 5, "second");
        note(2, 5, "third");
        note(2, 6, "other paragraph");
        note(3, 5, "other chapter");
        // This note sits in the same paragraph but has an empty remark, and it is expected not to
        // be counted.
        note(2, 5, "");
        BookItem book = new BookItem();
        book.mBookID = 9;
        IdeaNoteManager manager = new IdeaNoteManager(book);

        // The three are first, second and third; the empty note, paragraph 6 and chapter 3 fall
        // outside the count.
        assertEquals(3, manager.getIdeaCount(2, 5, null));
        // The paragraph's idea is the first one inserted.
        assertEquals("first", manager.getParagraphIdea(2, 5));
        // Paragraph 7 has no note and is skipped, while paragraph 6 has one and is not.
        assertTrue(manager.shouldSkip(2, 7));
        assertFalse(manager.shouldSkip(2, 6));

        final ArrayList<Idea> page = new ArrayList<>();
        final boolean[] end = new boolean[1];
        IdeaNoteManager.IdeaQueryCallback callback = new IdeaNoteManager.IdeaQueryCallback() {
            @Override
            public void onIdeaLoaded(boolean success, ArrayList<Idea> ideas, int chapterId, int pageIndex, boolean isEnd) {
                page.clear();
                page.addAll(ideas);
                end[0] = isEnd;
            }
        };
        // Page 1 of size 2 holds two of the three notes and is not the end. Page 2 holds only
        // "third" and ends the list, which shows that pages start at 1.
        manager.loadIdeas(2, 5, null, 1, 2, "", callback);
        ShadowLooper.idleMainLooper();
        assertEquals(2, page.size());
        assertFalse(end[0]);
        manager.loadIdeas(2, 5, null, 2, 2, "", callback);
        ShadowLooper.idleMainLooper();
        assertEquals("third", page.get(0).getRemark());
        assertTrue(end[0]);
    }

    @Test
    public void noteAddedTwice_isListedOnce_andLeavesWhenEmptied() {
        BookItem book = new BookItem();
        book.mBookID = 10;
        IdeaNoteManager manager = new IdeaNoteManager(book);
        BookHighLight light = note(1, 1, "idea");
        // The database row was written with book 9, but this manager is for book 10.
        light.bookId = 10;
        manager.add(light);
        // The second add of the same object must not create a second entry.
        manager.add(light);
        assertEquals(1, manager.getIdeaCount(1, 1, null));
        // IdeaManager finds the added note by its unique key.
        assertEquals(light, IdeaManager.getInstance().queryByUnique(light.unique));
        light.remark = "";
        // Emptying the remark takes the note out of the count, matching the empty-remark note in
        // the first test, which was never counted.
        manager.update(light, false, null);
        assertEquals(0, manager.getIdeaCount(1, 1, null));
    }
}
