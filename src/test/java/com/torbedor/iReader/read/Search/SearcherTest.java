/*
 * Writes a two-chapter UTF-8 text book to a temporary folder, opens it in a LayoutCore and runs a
 * Searcher over it. The search completes asynchronously, so searchAndWait sleeps and idles
 * Robolectric's main looper until the listener has counted one successful, uncancelled completion.
 * The test then checks the hits, steps through them forward and back, and compares what exit keeps
 * with what reset clears.
 */
package com.torbedor.iReader.read.Search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Full-text search in the open book: its hits, stepping through them, and forgetting them. */
@RunWith(RobolectricTestRunner.class)
public class SearcherTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Raised only by the listener for a successful, uncancelled completion; searchAndWait requires
     * it to be exactly 1, so a second completion also fails the test.
     */
    private int completed;

    private LayoutCore openBook() throws Exception {
        File file = folder.newFile("book.txt");
        FileOutputStream out = new FileOutputStream(file);
        // The keyword occurs three times: in chapter 0's heading, in chapter 0's first line, and
        // in chapter 1's line. The assertions rely on this: three items, the last one in chapter
        // 1, and the second one holding chapter 0's body line.
        out.write("第1章 雨\n窗外下着雨。\n第2章 晴\n雨停了，天晴了。\n".getBytes("UTF-8"));
        out.close();
        LayoutCore core = new LayoutCore();
        assertTrue(core.openBook(file.getPath(), null));
        return core;
    }

    private void searchAndWait(Searcher searcher, String keyword) throws Exception {
        searcher.search(keyword);
        // Up to 200 rounds of 10 ms, about two seconds. idle() runs the callbacks posted to the
        // main looper, which is how the listener gets called.
        for (int i = 0; i < 200 && completed == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, completed);
    }

    @Test
    public void search_findsEveryHit_thenStepsThroughThemUntilReset() throws Exception {
        LayoutCore core = openBook();
        Searcher searcher = new Searcher(core);
        searcher.setListener(new Searcher.OnSearchListener() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onSearchComplete(boolean success, boolean cancel) {
                if (success && !cancel) {
                    completed++;
                }
            }

            @Override
            public void onSearchChange() {
            }
        });
        searchAndWait(searcher, "雨");

        List<SearchItem> items = searcher.getItems();
        assertEquals(3, items.size());
        assertEquals(1, items.get(2).mChapIndex);
        assertTrue(items.get(1).mSearchContent.contains("窗外下着雨"));
        assertArrayEquals(new String[]{"雨"}, searcher.getSearchKeywords());

        // the reader jumped to the first hit; the quick bar goes to the next, and not past the last
        searcher.setSelectPosition(0);
        searcher.gotoNextPage();
        assertEquals(items.get(1).mChapIndex, core.getChapIndexCur());
        // From hit 1, one step reaches hit 2 in chapter 1, and a further step stays on that last
        // hit, so the chapter is still 1. Two steps back from hit 2 reach hit 0 in chapter 0.
        searcher.gotoNextPage();
        searcher.gotoNextPage();
        assertEquals(1, core.getChapIndexCur());
        searcher.gotoPrevPage();
        searcher.gotoPrevPage();
        assertEquals(0, core.getChapIndexCur());

        // exit stops searching but keeps the hits; reset forgets them
        searcher.exit();
        assertEquals(3, searcher.getItems().size());
        searcher.reset();
        assertEquals(0, searcher.getItems().size());
        assertEquals(0, searcher.getSearchKeywords().length);
    }
}
