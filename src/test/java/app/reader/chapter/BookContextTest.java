/*
 * Robolectric tests of BookContext on plain-text books written into a temporary folder. open runs
 * obtain, setLayoutCore, open and openBook in the reader's order and fails the test unless
 * openBook returns 0. The first test walks chapters and pages, saves the place, reopens the book
 * and checks a one-time start position. The second checks a missing file and a blank one.
 */
package app.reader.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.LayoutCore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Opening a plain-text book in the page engine, moving in it, and opening it again where it was left. */
@RunWith(RobolectricTestRunner.class)
public class BookContextTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** a book file of this text (shared with the tests of what an open book feeds) */
    public static File writeBook(TemporaryFolder folder, String text) throws Exception {
        // newFile refuses a name that already exists in the folder, so each test can write only
        // one book this way.
        File file = folder.newFile("book.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /** the book opened in the page engine, as the reader opens it */
    public static BookContext open(File file) {
        BookContext book = BookContext.obtain(file.getPath());
        book.setLayoutCore(new LayoutCore());
        book.open();
        // Here 0 is openBook's success code; ERROR_EMPTY is one of the other results.
        assertEquals(0, book.openBook());
        return book;
    }

    @Test
    public void book_opensByChapters_andAgainWhereItWasLeft() throws Exception {
        // The line before the first heading becomes a chapter of its own, which is why two
        // headings give three chapters.
        StringBuilder text = new StringBuilder("Preface line\n第1章 开始\n");
        // 400 repeats make chapter 1 longer than one page, so turnNext has a second page of it to
        // reach.
        for (int i = 0; i < 400; i++) {
            text.append("第一章的文字。");
        }
        text.append("\n第2章 结束\nThe end.\n");
        File file = writeBook(folder, text.toString());

        BookContext book = open(file);
        assertEquals(3, book.getChapterCount());
        assertEquals("第1章 开始", book.getChapterName(1));
        // The book name is the file name without its extension.
        assertEquals("book", book.getBookItem().mName);
        book.nextChapter();
        // nextChapter goes from chapter 0 to chapter 1; turnNext then moves within it, so the
        // index stays 1.
        book.turnNext(0, 0);
        assertEquals(1, book.getChapterIndex());
        // the second page of the chapter: its text, without the title of the first page
        String page = book.layoutCore.getPageContent();
        assertTrue(page.contains("第一章的文字") && !page.contains("开始"));
        String left = book.getPosition();
        book.savePosition(0f, 0f);
        // The book is released before reopening, so the second open can rely only on the saved
        // position.
        book.release();

        BookContext again = open(file);
        assertEquals(left, again.getPosition());
        // 1f is the end of the book, which lies in the last chapter, index 2.
        again.jumpToPercent(1f);
        assertEquals(2, again.getChapterIndex());
        assertFalse(again.hasNextChapter());

        // a start position wins over the saved one, once
        again.setStartPosition(core.createPosition(0, 0, false));
        again.openBook();
        assertEquals(0, again.getChapterIndex());
    }

    @Test
    public void missingOrEmptyBook_doesNotOpen() throws Exception {
        // obtain gives null for a path with no file, before any engine is attached.
        assertNull(BookContext.obtain(new File(folder.getRoot(), "none.txt").getPath()));
        BookContext book = BookContext.obtain(writeBook(folder, "  \n").getPath());
        book.setLayoutCore(new LayoutCore());
        // A file of only white space counts as empty; obtain still succeeds, because the file
        // exists.
        assertEquals(LayoutCore.ERROR_EMPTY, book.openBook());
        assertTrue(book.isLoadFailed());
    }
}
