/*
 * Exercises the reader's gated paths under Robolectric on a fixed 360x640dp xxhdpi screen: a
 * landscape switch and a package order that both end on an order page closed unpaid, error reports
 * posted to a FindErrorServer, priced chapters served by a BookServer, an encrypted book whose
 * token is refused, and ad slots that find no fill. A store book is made by inserting a BookItem
 * with a format type and book id into DBAdapter before the file is opened. Servers answer on other
 * threads, so the wait helpers sleep and idle the main looper in bounded loops. The @After method
 * restores the base URL that a test may have pointed at its own server.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.PointF;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import server.BookServer;
import server.FindErrorServer;

/** The reader's gated jobs: the licence-checked rotation, paid chapters, ad slots and error reports. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ReaderGatesTest extends ReaderTestBase {

    @After
    public void serverAddressBack() {
        // Reads the ireader.server system property, with a fallback, so later tests do not send
        // requests to a server this test has stopped.
        URL.setBase(System.getProperty("ireader.server", "http://127.0.0.1:8080"));
    }

    @Test
    public void orderPage_theRefusedRotationAndAStoreBooksPackageOrderOpenIt_itClosesUnpaid() throws Exception {
        open(book);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
        tap(0.5f);
        // A local book has no package order button, so the first order page is reached only
        // through the landscape switch.
        assertFalse("a local book has nothing to order", menu().packageOrderButton.isShown());
        click(R.string.read_menu_setting);
        click(window(900000001), APP.getString(R.string.window_font_tab_type));
        click(window(900000001), APP.getString(R.string.dialog_menu_read_screen_H));
        orderPageClosesUnpaid();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
        // Closing the order page unpaid leaves both the orientation and the stored screen
        // direction at portrait.
        assertEquals(0, ConfigMgr.getInstance().getReadConfig().mScreenDirection);

        storeBook(24, 80);
        open(book);
        tap(0.5f);
        // Type 24 makes the book one bought by the chapter, which gives the menu its package order
        // entry.
        click(menu(), APP.getString(R.string.menu_package_order));
        orderPageClosesUnpaid();
        assertFalse(reader.isFinishing());
    }

    @Test
    public void errorReport_postsTheFormToTheServerInURL_okWithItFailureWithout() throws Exception {
        FindErrorServer server = new FindErrorServer("/zybook/finderror", 0, 1, 2, 3, 4, 5);
        URL.setBase(server.getBase());
        try {
            open(book);
            reportError("Paragraph 1", R.string.book_error_content);
            waitForToast(R.string.feedback_ok);
            assertEquals(1, server.reports.size());
            // A report of the content type is posted with type "1", the file name without .txt as
            // the book, and a message that starts with the selected text.
            assertEquals("1", server.reports.get(0).get("type"));
            assertEquals(book.getName().replace(".txt", ""), server.reports.get(0).get("book"));
            assertTrue(server.reports.get(0).get("message"), server.reports.get(0).get("message").startsWith("Paragraph 1"));

            // With the server stopped the post fails: the failure toast shows and the server
            // records no second report.
            server.stop();
            reportError("Paragraph 1", R.string.book_error_other);
            waitForToast(R.string.feedback_false);
            assertEquals(1, server.reports.size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void feePage_aChapterToBuyShowsItsPriceNeverItsTextAndBuyingItIsRefusedUnpaid() throws Exception {
        BookServer server = new BookServer(77);
        server.setChapter(1, 0f, "Free text of chapter 1");
        server.setChapter(2, 5f, "Paid text of chapter 2");
        server.setChapter(3, 5f, "Paid text of chapter 3");
        server.setChapter(4, 5f, "Paid text of chapter 4");
        URL.setBase(server.getBase());
        try {
            book = writeBook("book.txt", 4);
            storeBook(24, 77);
            open(book);
            // Only chapter 1 is free. The book is written with 4 chapters to match the server, and
            // chapters 2 to 4 each cost 5.
            waitForText("Free text of chapter 1");

            // reading aloud goes into the priced chapter 2 and ends at its fee page, with no download failure before it
            ShadowToast.reset();
            tap(0.5f);
            click(R.string.read_menu_listen);
            click(window(900000004), APP.getString(R.string.tws_download_voice));
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            // The speech engine's init is completed by hand through its shadow. Without this call
            // reading aloud would never start.
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            waitForFeePage(true);
            assertFalse(fragment.ttsController.isPlaying());
            assertEquals(Arrays.asList("Free text of chapter 1"), shadowOf(tts).getSpokenTextList());
            assertNull(ShadowToast.getTextOfLatestToast());

            click(R.string.read_menu_catalog);
            findType(window(900000001), ListView.class).performItemClick(null, 2, 2);
            // Checked right after the click and before any wait, so the paid text must not show
            // even while the fee request is still pending.
            assertFalse("not while its order is asked", drawn().contains("Paid"));
            waitForFeePage(true);
            assertEquals(2, chapter());
            // The price 5f is formatted as "5.0" into the fee page's price string.
            assertTrue(drawn().contains(reader.getString(R.string.fee_page_price, "5.0")));

            ShadowToast.reset();
            // at() gives the point where that text is drawn. A touch that starts and ends at the
            // same x is a tap there.
            PointF buy = at(APP.getString(R.string.fee_page_buy));
            if (GuideUI.getShowing() != null) {
                touch(buy.x, buy.x, buy.y); // the menu's first-time guide goes with a touch
            }
            touch(buy.x, buy.x, buy.y);
            waitForToast(R.string.chapter_accept_fail);
            assertTrue("unpaid: the fee page stays", fragment.layoutCore.isHtmlFeePageCur());
            assertFalse(reader.isFinishing());

            // the scroll effect shows no fee page: the chapter is asked of the server, which refuses it
            ConfigMgr.getInstance().getReadConfig().mBookEffectMode = 3;
            ShadowToast.reset();
            tap(0.5f);
            click(R.string.read_menu_catalog);
            findType(window(900000001), ListView.class).performItemClick(null, 3, 3);
            waitForToast(R.string.chapter_accept_fail);
            assertEquals(3, chapter());
            assertFalse(drawn(), drawn().contains("Paid"));
            // "text of chapter" occurs in every chapter's text, yet only one hit is found, because
            // only chapter 1's text reached the device.
            assertEquals("only the chapter on the device is searched", 1, fragment.layoutCore.search("text of chapter").size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void feePage_withoutTheBookServerItOffersToTryAgain_andAgainAFreeChapterShowsItsText() throws Exception {
        BookServer gone = new BookServer(79);
        URL.setBase(gone.getBase());
        // This server is stopped right after its base is set, so opening the store book finds no
        // server. The second server is created only to serve the reload.
        gone.stop();
        BookServer server = new BookServer(79);
        try {
            storeBook(24, 79);
            open(book);
            waitForFeePage(true);
            assertTrue(drawn().contains(APP.getString(R.string.fee_page_load_fail)));

            // The chapter is set only after the failed load, so it can matter only when try-again
            // is touched.
            server.setChapter(1, 0f, "Free text of chapter 1");
            URL.setBase(server.getBase());
            PointF again = at(APP.getString(R.string.fee_page_reload));
            touch(again.x, again.x, again.y);
            waitForFeePage(false);
            waitForText("Free text of chapter 1");
            assertEquals(0, chapter());
        } finally {
            server.stop();
        }
    }

    @Test
    public void drmToken_theEncryptedBooksChapterTokenIsRefused_toastAndTheReaderCloses() throws Exception {
        storeBook(5, 78);
        open(book);
        // The book type is 5, encrypted, and the token request is detected only through the
        // TokenManager log tag.
        assertFalse("the token was asked of the DRM server", ShadowLog.getLogsForTag("TokenManager").isEmpty());
        assertEquals(APP.getString(R.string.chapter_accept_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void ads_thePageBetweenPageAndChapterEndSlotsAskTheAdPluginAndThePagesStayText() throws Exception {
        // Clearing the log means only the ad requests made by this open and its page turns are
        // counted.
        ShadowLog.clear();
        open(book);
        int pages = fragment.layoutCore.getChapPageCount(0);
        for (int i = 1; i < pages; i++) {
            tap(0.9f);
        }
        List<String> asked = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdPlugin")) {
            asked.add(item.msg);
        }
        assertTrue(asked.toString(), asked.contains("no fill: READ_END"));
        assertTrue(asked.toString(), asked.contains("no fill: AD_POS_BOOK_DETAIL_PREFACE"));
        assertTrue(asked.toString(), asked.contains("no fill: VIDEO_CHAPTEREND_PAY"));
        assertNull("no ad on the page", fragment.layoutCore.getCurtPageAdList());
        // Each slot was asked and found no fill, so no ad page is inserted and the chapter's last
        // page stays text.
        assertFalse("the chapter's last page is text", fragment.layoutCore.isPatchPageCur());
        tap(0.9f);
        assertEquals("no ad page before the next chapter", 1, chapter());
        assertEquals(0, page());
    }

    /** the book as a store book of this format (5: encrypted, 24: bought by the chapter) */
    private void storeBook(int type, int bookId) {
        BookItem item = new BookItem();
        item.mFile = book.getPath();
        item.mName = "book";
        item.mType = type;
        item.mBookID = bookId;
        // Must run before open(book): the tests rely on this record to make the opened file a
        // store book with this type and id.
        DBAdapter.getInstance().insertBook(item);
    }

    /** the page's drawn texts, one after the other */
    private String drawn() {
        // The texts are joined with no separator, so contains() can also match text that runs from
        // the end of one drawn text into the next.
        StringBuilder text = new StringBuilder();
        for (String line : drawnTexts()) {
            text.append(line);
        }
        return text.toString();
    }

    /** the book server answers on another thread: the main looper runs until the fee page shows (or goes) */
    private void waitForFeePage(boolean shown) throws Exception {
        // Up to 200 rounds of 25 ms, about five seconds, before the assertion fails.
        for (int i = 0; i < 200 && fragment.layoutCore.isHtmlFeePageCur() != shown; i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(shown, fragment.layoutCore.isHtmlFeePageCur());
    }

    /** the book server answers on another thread: the main looper runs until the page shows the text */
    private void waitForText(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drawn().contains(text);
            }
        });
    }

    /** a long press on the drawn line that starts with the text, dragged along it, "error" in the highlight menu, the type picked */
    private void reportError(String line, int type) throws Exception {
        // The toast is cleared first because waitForToast stops as soon as any toast exists, and a
        // stale toast would end the wait at once.
        ShadowToast.reset();
        PointF at = at(line);
        // The selection is dragged 160 pixels along the line from where the text starts.
        select(at, new PointF(at.x + 160, at.y));
        window(900000003).findViewById(R.id.tex_read_highlight_err).performClick();
        idle();
        ListView list = findType(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // The list's items are compared to the type's string. If none matches, nothing is clicked
        // and the caller later fails on the missing toast.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (APP.getString(type).equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        idle();
    }

    /** the reply comes on another thread: the main looper runs until its toast shows */
    private static void waitForToast(int text) throws Exception {
        // Callers must clear toasts first: a toast left from earlier ends this loop on its first
        // check.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(APP.getString(text), ShadowToast.getTextOfLatestToast());
    }
}
