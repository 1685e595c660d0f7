/*
 * Drives the reading menu bar through WindowControl under Robolectric: it builds the bar with a
 * book id and a gift switch, opens it as the menu window, clicks its buttons and reads back what
 * its listeners reported into one shared events list. Clicks are spaced by idling the main looper
 * because Util drops clicks that come too close together. setUp clears that debounce and the gift
 * record so that each test starts fresh.
 */
package com.torbedor.iReader.ui.window;

import static com.torbedor.iReader.ui.window.WindowControlTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xd.SeekListener;

@RunWith(RobolectricTestRunner.class)
public class ReadMenu_BarTest {

    /**
     * Filled in call order by every listener below; tests clear it before the part they check.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private WindowControl control;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        control = new WindowControl(activity);
        // Without this, a click could be dropped as too soon after a click from an earlier test.
        WindowControlTest.forgetLastClick();
        // Removes the per-book gift record, so the first menu in a test counts as the first open
        // for its book.
        new File(ReadMenu_Bar.EXTRA_GUIDE_SEND_GIFT).delete();
    }

    @After
    public void tearDown() {
        // ConfigMgr keeps its config between tests, so night mode set by one test would leak into
        // the next.
        ConfigMgr.getInstance().getGeneralConfig().mEnableNight = false;
    }

    private final View.OnClickListener tagRecorder = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            events.add("tag " + v.getTag());
        }
    };

    /**
     * Registers the open/close and bar listeners, shows the menu under ID_MENU, and idles a second
     * so the slide-in finishes and the open callback has run.
     */
    private ReadMenu_Bar show(ReadMenu_Bar menu) {
        menu.setAddBkVisible(true);
        menu.setMenuOpenCloseListener(new ReadMenu_Bar.MenuOpenCloseListener() {
            @Override
            public void menuOpen(int buttomHeight) {
                events.add("open");
            }

            @Override
            public void menuClose(int buttomHeight) {
                events.add("close");
            }
        });
        menu.setListenerMenuBar(new ListenerMenuBar() {
            @Override
            public void onMenuBar(int windowId, int action, int position, int y) {
                events.add(windowId + ":" + action);
            }
        });
        control.show(WindowControl.ID_MENU, menu);
        idle(1000);
        return menu;
    }

    private ReadMenu_Bar newMenu(int bookId, boolean giftOn) {
        return show(new ReadMenu_Bar(activity, bookId, true, giftOn));
    }

    @Test
    public void titleButtonsReportTagsAndSettersShowAndHide() {
        ReadMenu_Bar menu = new ReadMenu_Bar(activity, 5, true, false);
        menu.setIRedPointListener(new WindowMenu_Bar.IRedPointListener() {
            @Override
            public void onViewShow(int id, View redPoint) {
                events.add("dot " + id);
            }
        });
        menu.setAudioShowClickListener(new PlayTrendsView.IEventListener() {
            @Override
            public void onClick() {
                events.add("audio click");
            }

            @Override
            public void onFirstVisible() {
                events.add("audio shown");
            }
        });
        menu.setBarPadding(24);
        show(menu);
        // The red point callbacks for ids 9 and 4 come while the menu is built, before the open
        // callback.
        assertEquals(Arrays.asList("dot 9", "dot 4", "open"), events);
        assertEquals(24, menu.mTitleBarLayout.getPaddingTop());
        assertNull("gift switch off", menu.giftButton.getParent());
        assertFalse(menu.isGiftShown());
        assertEquals(View.VISIBLE, menu.downloadButton.getVisibility());

        events.clear();
        // Each button reports window 900000000 and its own action: back 1, more 4, TTS 9, download
        // 47, package order 6, magazine history 10, free ad 39. The 600 ms idle after each click
        // keeps the next one past the click debounce.
        for (View button : new View[]{menu.backButton, menu.moreButton, menu.ttsButton, menu.downloadButton,
                menu.packageOrderButton, menu.magazineHistoryButton, menu.freeAdButton}) {
            button.performClick();
            idle(600);
        }
        // Two back clicks with no idle between them give only one event, because the second falls
        // inside the debounce.
        menu.backButton.performClick();
        menu.backButton.performClick();
        assertEquals(Arrays.asList("900000000:1", "900000000:4", "900000000:9", "900000000:47", "900000000:6",
                "900000000:10", "900000000:39", "900000000:1"), events);

        // Kept in a local because clicking the button removes the view and sets the field to null.
        View addToShelf = menu.addBookShelfButton;
        // Idling first keeps this click from being debounced against the last back click.
        idle(600);
        addToShelf.performClick();
        idle(1000);
        assertNull(addToShelf.getParent());
        assertNull(menu.addBookShelfButton);

        events.clear();
        menu.audioPlayEntry.setVisibility(View.VISIBLE);
        // Making the entry visible fires onFirstVisible, so "audio shown" comes before the click's
        // own event.
        menu.audioPlayEntry.performClick();
        assertEquals(Arrays.asList("audio shown", "audio click"), events);

        menu.showFreeAdButton();
        menu.isMagazine(true);
        assertEquals(View.VISIBLE, menu.freeAdButton.getVisibility());
        assertEquals(View.VISIBLE, menu.magazineHistoryButton.getVisibility());
        menu.hideFreeAdButton();
        menu.goneTTS();
        menu.GonePackOrder();
        menu.GoneMore();
        assertEquals(View.GONE, menu.freeAdButton.getVisibility());
        assertEquals(View.GONE, menu.ttsButton.getVisibility());
        assertEquals(View.GONE, menu.packageOrderButton.getVisibility());
        assertEquals(View.GONE, menu.moreButton.getVisibility());
        menu.VISIBLEPackOrder();
        assertEquals(View.VISIBLE, menu.packageOrderButton.getVisibility());
    }

    @Test
    public void giftShakesOncePerBookPerDayAndCloseRemovesTheMenu() {
        // Book 7 with the gift switch on; the deletion in setUp makes this its first open.
        ReadMenu_Bar first = newMenu(7, true);
        assertTrue(first.isGiftShown());
        assertNotNull("first open today shakes", first.giftShakeAnimator);
        assertEquals(View.GONE, first.jumpRemindLayout.getVisibility());
        // This open writes the gift record, which begins with the book id followed by =.
        assertTrue(FILE.read(ReadMenu_Bar.EXTRA_GUIDE_SEND_GIFT).startsWith("7="));
        control.dissmiss(WindowControl.ID_MENU);
        idle(1000);
        assertNull(first.getParent());
        assertEquals(Arrays.asList("open", "close"), events);

        assertNull("same book, same day", newMenu(7, true).giftShakeAnimator);
        assertNotNull("another book", newMenu(8, true).giftShakeAnimator);
        // Overwrites the record with book 9 and a time that the code takes as an earlier day, so
        // book 9 shakes again.
        FILE.writeFile("9=1000000000000".getBytes(), ReadMenu_Bar.EXTRA_GUIDE_SEND_GIFT);
        assertNotNull("last shake on an earlier day", newMenu(9, true).giftShakeAnimator);
    }

    @Test
    public void progressGridJumpResetAndNight() {
        ReadMenu_Bar menu = new ReadMenu_Bar(activity, 0, true, false);
        menu.setProgress(200, 0, 50);
        // The null entry is dropped when the grid is built, so the grid ends with two items, the
        // second being id 9.
        menu.setMenus(new ArrayList<>(Arrays.asList(new MenuItem("catalogue", R.drawable.menu_more_icon, 5), null,
                new MenuItem("listen", R.drawable.img_tts, 9))));
        menu.setIWindowMenu(new IWindowMenu() {
            @Override
            public void onClickItem(MenuItem item, View view) {
                events.add("item " + item.mId);
            }

            @Override
            public void onLongClickItem(MenuItem item, View view) {
            }
        });
        menu.setListenerChangeSeek(new SeekListener() {
            @Override
            public void onSeek(View view, float progress) {
                events.add("seek " + progress);
            }
        });
        menu.setPreNextClickListener(tagRecorder);
        menu.setIdeaOnClickListener(tagRecorder);
        show(menu);
        events.clear();
        assertEquals("local book", View.GONE, menu.downloadButton.getVisibility());

        // Child 1 of the seek bar layout is the SeekBar itself. Ending a touch reports its
        // progress as a float and shows the jump reminder.
        SeekBar seekBar = (SeekBar) menu.mSeekBar.getChildAt(1);
        seekBar.setProgress(120);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(View.VISIBLE, menu.jumpRemindLayout.getVisibility());
        // The reset, previous-chapter and next-chapter views carry the tags Reset, Pre and Next,
        // which reach the shared click listener.
        menu.jumpResetButton.performClick();
        ViewGroup bottom = (ViewGroup) menu.getBottomView();
        bottom.findViewById(R.id.read_pre_Chap).performClick();
        bottom.findViewById(R.id.read_next_Chap).performClick();
        ViewGroup grid = (ViewGroup) bottom.getChildAt(1);
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(1).performClick();
        menu.mIdeaEntranceView.performClick();
        assertEquals(Arrays.asList("seek 120.0", "tag Reset", "tag Pre", "tag Next", "item 9", "tag null"), events);

        // Only these two values are checked: 40 hides the seek bar and 99 shows it again.
        menu.onChangeDivideStatus(40);
        assertEquals(View.GONE, menu.mSeekBar.getVisibility());
        menu.onChangeDivideStatus(99);
        assertEquals(View.VISIBLE, menu.mSeekBar.getVisibility());

        // The day drawable is kept to confirm that the night refresh sets a new drawable, created
        // from the night resource.
        Drawable day = menu.addBookShelfButton.getDrawable();
        ConfigMgr.getInstance().getGeneralConfig().mEnableNight = true;
        menu.refreshWhenNightChanged();
        assertNotSame(day, menu.addBookShelfButton.getDrawable());
        assertEquals(R.drawable.menu_add_to_bookshelf_night, shadowOf(menu.addBookShelfButton.getDrawable()).getCreatedFromResId());
    }
}
