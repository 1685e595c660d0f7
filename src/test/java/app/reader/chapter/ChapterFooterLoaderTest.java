package app.reader.chapter;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import chaptertext.ChapterTextItem;

/** The items the engine lays out after a chapter, and the chapter the footers are for. */
@RunWith(RobolectricTestRunner.class)
public class ChapterFooterLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File file;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new file under the temporary folder, so no test sees a book left by
        // another.
        file = folder.newFile("serial.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("第1章 A\nOne.\n第2章 B\nTwo.\n第3章 C\nThree.\n".getBytes("UTF-8"));
        out.close();
    }

    /** the book opened in the engine stand-in; bookId 0 is a local book, else the server's id */
    private <T extends ChapterFooterLoader> T open(T book, int bookId) {
        // The id has to be in place before open and openBook, because the expected footer items
        // differ between id 0 and a server id.
        book.bookItem.mBookID = bookId;
        book.setLayoutCore(new LayoutCore());
        book.open();
        // A return of 0 from openBook counts as a successful open; any other code fails the test
        // here.
        assertEquals(0, book.openBook());
        return book;
    }

    /** each item as its type and the class of its html */
    private static String items(List<JNIChapterPatchItem> items) {
        List<String> texts = new ArrayList<>();
        for (JNIChapterPatchItem item : items) {
            String html = new String(item.html, Charset.forName("UTF-8"));
            // 7 is the length of class=", so start is the first character of the attribute value,
            // which runs to the next double quote; an item with an empty type prints as
            // ":chap-end".
            int start = html.indexOf("class=\"") + 7;
            texts.add(item.type + ":" + html.substring(start, html.indexOf('"', start)));
        }
        return texts.toString();
    }

    @Test
    public void loadChapterFooter_endTextFirst_thenTheLikeOrElseTheChapterText() {
        // The end text is stored in preferences before any book opens, so every loader below has
        // one to show.
        SPHelper.getInstance().setString("circle_read_chap_end_text", "Talk about it");

        LocalBookController local = open(new LocalBookController(file.getPath()), 0);
        assertEquals("a local book has the end text only", "[:chap-end]", items(local.loadChapterFooter(0)));
        assertEquals("the engine asked for it: a page after the chapter's text", 2, local.layoutCore.getChapPageCount(0));

        LocalBookController online = open(new LocalBookController(file.getPath()), 42);
        online.likeChapter(1);
        assertEquals("[:chap-end, like:chap-like]", items(online.loadChapterFooter(0)));
        // The like and the cached text use chapter number 1, while the footer is asked for index
        // 0; the expectations show that number 1 and index 0 name the same chapter.
        ChapterTextItem words = new ChapterTextItem();
        words.chapter = 1;
        words.text = "The author's words";
        online.chapterTextCache.put(words);
        assertEquals("the chapter's text takes the like's place",
                "[:chap-end, text:chap-text]", items(online.loadChapterFooter(0)));

        ChapterFooterSubLoader part = open(new ChapterFooterSubLoader(file.getPath()), 42);
        part.likeChapter(1);
        assertEquals("a part of a book gets no end text", "[like:chap-like]", items(part.loadChapterFooter(0)));
    }

    @Test
    public void getChapterIndex_theEngineChapter_orForSerialBooksItsCatalogEntry() {
        LocalBookController book = new LocalBookController(file.getPath());
        // Before open there is no layout core, and getChapterIndex falls back to 0.
        assertEquals("no engine yet", 0, book.getChapterIndex());
        open(book, 0);
        book.nextChapter();
        book.nextChapter();
        assertEquals(2, book.getChapterIndex());

        LayoutCore core = book.layoutCore;
        // With book type 5 the index comes from the catalog entries: they start at chapters 0 and
        // 2, so chapter 2 falls in the second entry, index 1.
        core.getBookInfo().mBookType = 5;
        core.addCatalogStart(1, 2);
        core.addCatalogItem("Part one", 0, 0, 0, false);
        core.addCatalogItem("Part two", 0, 2, 0, false);
        assertEquals("chapter 2 is in the second catalog entry", 1, book.getChapterIndex());
        // The expected 0 shows that this second addCatalogStart begins a fresh list; its one entry
        // starts at chapter 3, after chapter 2.
        core.addCatalogStart(1, 1);
        core.addCatalogItem("Part two", 0, 3, 0, false);
        assertEquals("before the first entry", 0, book.getChapterIndex());
    }
}
