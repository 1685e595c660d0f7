/*
 * Runs the reader end to end under Robolectric on a .txt book and acts as a user would: opening,
 * turning pages by tap, swipe and key, the read menu and its progress bar, saving and resuming the
 * position, the catalogue and bookmarks, display settings, Chinese character conversion and the
 * chapter-end page. Each test opens a file through the shared base class, then checks the chapter
 * and page indexes, the texts drawn on the page, toasts, window attributes and stored data.
 * ConfigMgr is a singleton, so a setting changed through it stays in force for the rest of the
 * test.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The reader's jobs as a user runs them: a .txt book opened the way BookOpener opens it. */
@RunWith(RobolectricTestRunner.class)
public class BookBrowserFragmentTest extends ReaderTestBase {

    @Test
    public void open_drawsTheFirstPageWithChapterAndProgressInTheInfoBar() throws Exception {
        open(book);
        assertFalse(reader.isFinishing());
        assertEquals(0, chapter());
        assertEquals(0, page());
        List<String> drawn = drawnTexts();
        // The drawn texts come in a fixed order: the background colour, the chapter name, the
        // progress as page/pages, then the start of the page text. The last check only asks that
        // the drawn line be a prefix of the heading, because the line may be cut short.
        assertEquals("fff6f1e7", drawn.get(0));
        assertEquals("第1章 Chapter 1", drawn.get(1));
        int pages = fragment.layoutCore.getChapPageCount(0);
        assertTrue(drawn.toString(), drawn.get(2).startsWith("1/" + pages));
        assertTrue("the page's text follows: " + drawn, "第1章 Chapter 1".startsWith(drawn.get(3)));
    }

    @Test
    public void open_aMissingOrEmptyFileToastsAndCloses() throws Exception {
        open(new File(book.getParent(), "missing.txt"));
        assertEquals(APP.getString(R.string.tip_openbook_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());

        // Clearing the latest toast keeps the next assertion from passing on the toast left by the
        // previous file.
        ShadowToast.reset();
        File empty = new File(book.getParent(), "empty.txt");
        new FileOutputStream(empty).close();
        open(empty);
        assertEquals(APP.getString(R.string.tip_openbook_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());

        ShadowToast.reset();
        File blank = new File(book.getParent(), "blank.txt");
        FileOutputStream out = new FileOutputStream(blank);
        out.write("\n  \n\n".getBytes("UTF-8"));
        out.close();
        open(blank);
        // This file is not empty, yet it holds only blanks and line breaks, and it ends the same
        // way as the missing and empty files.
        assertEquals("the engine turns it away", APP.getString(R.string.tip_openbook_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void turnPages_byTapZonesSwipeAndAcrossChapterEnds() throws Exception {
        open(book);
        tap(0.9f);
        assertEquals(1, page());
        tap(0.1f);
        assertEquals(0, page());
        float w = fragment.bookView.getWidth();
        // A drag from 80% to 20% of the width at mid height.
        touch(w * 0.8f, w * 0.2f, fragment.bookView.getHeight() / 2f);
        assertEquals("a swipe to the left turns on", 1, page());
        int pages = fragment.layoutCore.getChapPageCount(0);
        // Starting from page 1, these pages - 1 taps go through the chapter's last page and one
        // tap further. With 5 pages, for example, the taps move 1→2→3→4, and the fourth tap goes
        // on to chapter 1, page 0. One tap back then lands on chapter 0's last page, index pages -
        // 1.
        for (int i = 1; i < pages; i++) {
            tap(0.9f);
        }
        assertEquals("the chapter's end goes on to the next chapter", 1, chapter());
        assertEquals(0, page());
        tap(0.1f);
        assertEquals(0, chapter());
        assertEquals(pages - 1, page());
    }

    @Test
    public void keys_arrowsTurnPagesButVolumeKeysNeedTheRefusedLicence() throws Exception {
        open(book);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, page());
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, page());
        // By default the config has volume-key paging switched on.
        assertTrue(ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals("the feature check refuses: the key is used, the page stays", 0, page());
        ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey = false;
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals("volume keys set not to page: they go past no check", 0, page());
        // Neither volume press closed the reader.
        assertFalse(reader.isFinishing());
    }

    @Test
    public void readMenu_middleTapShowsItAndTapOrBackHidesIt() throws Exception {
        open(book);
        tap(0.5f);
        assertNotNull(menu());
        assertNotNull(find(menu(), APP.getString(R.string.read_menu_catalog)));
        tap(0.5f);
        assertNull("a tap on the page closes the menu", menu());
        assertEquals(0, page());

        tap(0.5f);
        key(KeyEvent.KEYCODE_BACK);
        assertNull(menu());
        assertFalse("Back closed only the menu", reader.isFinishing());

        tap(0.5f);
        // idle() runs the main-looper work posted by the click before the reader is checked.
        menu().backButton.performClick();
        idle();
        assertTrue("the title bar's back closes the reader", reader.isFinishing());
    }

    @Test
    public void progress_seekPrevNextChapterAndReset() throws Exception {
        open(book);
        tap(0.5f);
        seek(menu().mSeekBar, 2);
        assertEquals("seek by page", 2, page());
        assertEquals("第1章 Chapter 1", menu().mJumpChapName.getText().toString());
        // The page index is 2, but the label counts from one, so it reads 3/pages.
        assertEquals("3/" + fragment.layoutCore.getChapPageCount(0), menu().mJumpChapProgress.getText().toString());
        assertTrue("the jump panel leaves the bottom panel free", menu().jumpRemindLayout.getBottom() <= menu().mButtomLayout.getTop());

        menu().findViewById(R.id.read_next_Chap).performClick();
        idle();
        assertEquals(1, chapter());
        // Reset goes back to chapter 0, page 0, where the menu was opened, even though the
        // next-chapter button had moved the reader since then.
        menu().mJumpResetView.performClick();
        idle();
        assertEquals("reset returns to where the menu opened", 0, chapter());
        assertEquals(0, page());
        menu().findViewById(R.id.read_pre_Chap).performClick();
        idle();
        // Previous chapter on the first chapter moves nowhere and only shows the first-chapter
        // toast.
        assertEquals(APP.getString(R.string.read_pre_Chap_frist), ShadowToast.getTextOfLatestToast());
        seek(menu().mSeekBar, fragment.layoutCore.getChapPageCount(0) - 1);
        click(menu().mSeekBar, "+");
        assertEquals("+ on the chapter's last page goes on to the next chapter", 1, chapter());
        click(menu().mSeekBar, "-");
        assertEquals("- goes back: the bar follows the chapter", 0, chapter());

        ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage = false;
        // Back closes the menu and the middle tap opens it again after the setting has changed.
        key(KeyEvent.KEYCODE_BACK);
        tap(0.5f);
        // The bar value 9000 is read as 90%, so in this mode the bar counts hundredths of a
        // percent.
        seek(menu().mSeekBar, 9000);
        assertEquals("seek by percent: 90% of the book is in its last chapter", 2, chapter());
    }

    @Test
    public void exit_backSavesThePositionAndReopeningResumesThere() throws Exception {
        open(book);
        tap(0.9f);
        tap(0.9f);
        // Two forward taps have moved the reader to page 2. The position string is captured there
        // so it can be compared after the book is reopened.
        String position = fragment.bookProvider.getPosition();
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(reader.isFinishing());

        open(book);
        assertEquals(position, fragment.bookProvider.getPosition());
        assertEquals(2, page());
    }

    @Test
    public void catalogueAndBookmarks_listJumpAddShowAndRemove() throws Exception {
        open(book);
        tap(0.9f);
        String marked = fragment.bookProvider.getPosition();
        tap(0.5f);
        menu().moreButton.performClick();
        idle();
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                APP.getString(R.string.menu_more_bookmark_add));
        long bookId = fragment.bookProvider.getBookItem().mID;
        assertEquals(1, DBAdapter.getInstance().queryBookMarks(bookId).size());
        assertEquals(marked, DBAdapter.getInstance().queryBookMarks(bookId).get(0).mPositon);

        click(R.string.read_menu_catalog);
        ListView list = findType(window(900000001), ListView.class);
        // One row for each chapter of the test book. Clicking row 2 jumps to chapter index 2 and
        // closes the catalogue window.
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 2, 2);
        idle();
        assertEquals(2, chapter());
        assertNull(window(900000001));

        tap(0.5f);
        click(R.string.read_menu_catalog);
        click(R.string.window_catalog_bookmarks);
        list = findType(window(900000001), ListView.class);
        assertEquals(1, list.getAdapter().getCount());
        // The only bookmark takes the reader back to chapter 0, page 1, where it was added.
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals(0, chapter());
        assertEquals(1, page());

        tap(0.5f);
        click(R.string.read_menu_catalog);
        click(R.string.window_catalog_bookmarks);
        list = findType(window(900000001), ListView.class);
        // A long press on the bookmark removes it from the list and from the database.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        idle();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(DBAdapter.getInstance().queryBookMarks(bookId).isEmpty());
    }

    @Test
    public void settings_brightnessNightModeFontSizeSpacingAndTheme() throws Exception {
        open(book);
        tap(0.5f);
        click(R.string.read_menu_bright);
        View bright = window(900000001);
        seek(bright, 30);
        // The bar starts at 10%, so a value of 30 gives 10 + 30 = 40%, which is 0.4.
        assertEquals("own brightness (the bar starts at 10%)", 0.4f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        click(bright, APP.getString(R.string.window_bright_sys));
        // -1 is the window attribute value that leaves brightness to the system.
        assertEquals("the system's", -1f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        click(bright, APP.getString(R.string.window_bright_night));
        assertEquals("ff1c1c1c", drawnTexts().get(0));
        // A second tap on night mode turns it off and restores the day background.
        click(bright, APP.getString(R.string.window_bright_night));
        assertEquals("fff6f1e7", drawnTexts().get(0));
        key(KeyEvent.KEYCODE_BACK);
        assertNotNull("Back closed the panel, the menu stays", menu());

        int pages = fragment.layoutCore.getChapPageCount(0);
        click(R.string.read_menu_setting);
        for (int i = 0; i < 3; i++) {
            // Three taps on A- shrink the text, so the same chapter needs fewer pages. The page
            // counts are taken from the layout engine before and after.
            click(window(900000001), "A-");
        }
        int smaller = fragment.layoutCore.getChapPageCount(0);
        assertTrue("smaller text, fewer pages", smaller < pages);
        click(window(900000001), APP.getString(R.string.theme_name_loose));
        assertTrue("wider lines, more pages", fragment.layoutCore.getChapPageCount(0) > smaller);
        key(KeyEvent.KEYCODE_BACK);

        click(R.string.read_menu_theme);
        // The swatch is found by its colour tag, and the background drawn afterwards is that same
        // colour.
        window(900000002).findViewWithTag(0xFFE8E8E8).performClick();
        idle();
        assertEquals("the reader's own theme", "theme_user", ConfigMgr.getInstance().getReadConfig().mUseTheme);
        assertEquals("ffe8e8e8", drawnTexts().get(0));
    }

    @Test
    public void language_traditionalCharactersOnThePageUntilSimplifiedAgain() throws Exception {
        File chinese = new File(book.getParent(), "zh.txt");
        FileOutputStream out = new FileOutputStream(chinese);
        out.write("第一章 开始\n这本书说的是简单的话。\n".getBytes("UTF-8"));
        out.close();
        open(chinese);
        tap(0.5f);
        click(R.string.read_menu_setting);
        click(window(900000001), APP.getString(R.string.window_font_simple));
        // After the first option the page shows the traditional form of the file's line. After the
        // second option it shows the simplified form as the file has it.
        assertTrue(drawnTexts().toString(), drawnTexts().contains("這本書說的"));
        key(KeyEvent.KEYCODE_BACK);
        click(R.string.read_menu_setting);
        click(window(900000001), APP.getString(R.string.window_font_traditional));
        assertTrue(drawnTexts().toString(), drawnTexts().contains("这本书说的"));
    }

    @Test
    public void chapterEnd_theFooterItemsMakeAPageAndTheReaderGoesOn() throws Exception {
        // The chapter-end text must be stored before open so that the chapter's extra page is laid
        // out.
        SPHelper.getInstance().setString("circle_read_chap_end_text", "Talk about this chapter");
        open(book);
        int pages = fragment.layoutCore.getChapPageCount(0);
        for (int i = 1; i < pages; i++) {
            // From page 0, pages - 1 taps land on the chapter's last page, index pages - 1, which
            // the next check shows to be the patch page, so the page count includes it.
            tap(0.9f);
        }
        assertTrue(fragment.layoutCore.isPatchPageCur());
        assertTrue(drawnTexts().toString().contains("Talk"));
        assertFalse("the template's image is not drawn as a character", drawnTexts().toString().contains("\uFFFC"));
        tap(0.9f);
        assertEquals(1, chapter());
        assertEquals(0, page());
    }
}
