/*
 * Builds a six-chapter text book in a temporary folder and runs ChapterPreloader on it twice,
 * collecting into ready the chapter numbers that PreloadListener reports. The preload window comes
 * from ChapterPreloadConfig's static backward and forward counts, which are set before each run
 * and stay changed after the test. The second run gives the book id 42 and provides a single
 * chapter file.
 */
package preload;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.ui.PreloadListener;
import com.torbedor.iReader.tools.FILE;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.reader.chapter.BookContext;
import app.reader.chapter.BookContextTest;

/** The chapters around the one read are ready: all of a local book, an online book's up to a missing file. */
@RunWith(RobolectricTestRunner.class)
public class ChapterPreloaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Integer> ready = new ArrayList<>();
    private final PreloadListener listener = new PreloadListener() {
        @Override
        public void onChapterReady(int chapterNumber) {
            ready.add(chapterNumber);
        }
    };

    private BookContext openBook() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            // Each chapter is a heading line carrying its number plus a one-line body, so the
            // parser should find six chapters.
            text.append("第").append(i).append("章 标题\n正文").append(i).append("。\n");
        }
        return BookContextTest.open(BookContextTest.writeBook(folder, text.toString()));
    }

    @Test
    public void preload_localBookHasTheWindow_onlineBookStopsAtAMissingChapter() throws Exception {
        BookContext book = openBook();
        // The count is taken from the parsed book rather than assumed to be 6.
        int count = book.getChapterCount();
        ChapterPreloadConfig.backwardCount = 1;
        ChapterPreloadConfig.forwardCount = 8;
        // From chapter 2, one back and eight forward would cover 1 to 10, which is more than the
        // book has. So every chapter from 1 to count is reported, in order.
        new ChapterPreloader(book).preload(2, listener);
        List<Integer> window = new ArrayList<>();
        for (int n = 1; n <= count; n++) {
            window.add(n);
        }
        assertEquals(window, ready);

        // an online book: chapter 3's file is there, chapter 4's is not
        ready.clear();
        book.getBookItem().mBookID = 42;
        // getChapterId(2) gives the id of chapter number 3, and the file is written where PATH
        // places chapter files of book 42.
        FILE.writeFile("x".getBytes("UTF-8"), PATH.getChapPathName(42, book.getChapterId(2)));
        ChapterPreloadConfig.backwardCount = 0;
        ChapterPreloadConfig.forwardCount = 2;
        // The window is chapters 3 to 5. Chapter 3 is ready, but chapter 4 has no file, so 5 is
        // never reached and only one number arrives.
        new ChapterPreloader(book).preload(3, listener);
        assertEquals(3, (int) ready.get(0));
        assertEquals(1, ready.size());
    }
}
