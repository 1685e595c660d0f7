/*
 * Inserts one book through the DBAdapter singleton, then stores, reads and deletes a bookmark and
 * a highlight, checking that each is found only under its own book. Bookmarks are keyed by the row
 * id mID that insertBook fills in, while highlights are keyed by the book id 77. The two kinds of
 * record therefore use different keys for the same book.
 */
package com.torbedor.iReader.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** What the reader keeps of a book: its row, bookmarks and highlights. */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterReaderTest {

    @Test
    public void bookmarksAndHighlights_areKeptPerBook() {
        DBAdapter db = DBAdapter.getInstance();
        BookItem book = new BookItem();
        book.mFile = "/books/reader.txt";
        book.mName = "reader";
        book.mBookID = 77;
        book.mReadPosition = "2,40";
        db.insertBook(book);
        assertTrue(db.queryBookIDIsExist(77));
        assertEquals("2,40", db.queryBook("/books/reader.txt").mReadPosition);
        // The result is null because the only row with book id 77 has exactly this path.
        assertNull("no other file of the book", db.queryBookIDWithoutPath(77, "/books/reader.txt"));

        BookMark mark = new BookMark();
        // mID is known only after insertBook, so the book must be inserted first.
        mark.mBookID = book.mID;
        mark.mPositon = "1,0";
        db.insertBookMark(mark);
        BookMark other = new BookMark();
        // This mark belongs to the next row id, and queryBookMarks must leave it out.
        other.mBookID = book.mID + 1;
        other.mPositon = "9,9";
        db.insertBookMark(other);
        List<BookMark> marks = db.queryBookMarks(book.mID);
        assertEquals(1, marks.size());
        assertEquals("1,0", marks.get(0).mPositon);
        // deleteBookMark uses the mID that insertBookMark assigned to the mark.
        db.deleteBookMark(mark.mID);
        assertTrue(db.queryBookMarks(book.mID).isEmpty());

        BookHighLight light = new BookHighLight();
        light.bookId = 77;
        light.positionS = "0,5";
        light.positionE = "0,12";
        light.summary = "a sentence";
        light.unique = "u1";
        light.mIdea.paragraphId = 3;
        db.insertHighLight(light);
        // The remark changes after the insert, so the read-back shows that updateHighLight stored
        // it and set hasRemark.
        light.remark = "my note";
        db.updateHighLight(light);
        BookHighLight read = db.queryHighLightByKeyID(light.id);
        assertEquals("my note", read.remark);
        assertTrue(read.hasRemark);
        // getGroupId is expected to return the idea's paragraph id, 3, as a double.
        assertEquals(3.0, read.getGroupId(), 0);
        assertEquals(light.id, db.queryHighLightByUnique(77, "u1").id);
        // The unique key alone does not find the highlight; the book id must match as well.
        assertNull(db.queryHighLightByUnique(78, "u1"));
        assertEquals(1, db.queryHighLightsByBookID(77).size());
        assertFalse(DBAdapter.isFolderTypeBookShelf(""));
    }
}
