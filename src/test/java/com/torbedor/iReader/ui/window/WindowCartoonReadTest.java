/*
 * Builds the comic reading menu with items, a progress bar and listeners, shows it through
 * WindowControl, and checks the grid, the point badges, the night and danmu labels and the page
 * text. Clicks are recorded in order into one events list. The menu is then dismissed and shown
 * again twice, to show that it can reopen with its animation finished.
 */
package com.torbedor.iReader.ui.window;

import static com.torbedor.iReader.ui.window.WindowControlTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WindowCartoonReadTest {

    private final List<String> events = new ArrayList<>();

    /**
     * Reads a view's text, and fails with a ClassCastException if the view is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void comicMenuBuildsReportsAndOpensAgainAfterClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WindowControl control = new WindowControl(activity);
        WindowCartoonRead menu = new WindowCartoonRead(activity, "12", false);
        // The null entry is skipped, but the two untitled items with ids 14 and 15 still take grid
        // cells.
        menu.setMenus(new ArrayList<>(Arrays.asList(new MenuItem("catalogue", R.drawable.menu_more_icon, 1), null,
                new MenuItem("", 0, 14), new MenuItem("", 0, 15))));
        menu.setCol(4);
        // The catalogue item's badge shows this count.
        menu.cataPointCount = 3;
        menu.initWindowReadProgress(12, 1, 3, 100);
        menu.setAddBkVisible(true);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                events.add("tag " + v.getTag());
            }
        });
        menu.setIWindowMenu(new IWindowMenu() {
            @Override
            public void onClickItem(MenuItem item, View view) {
                events.add("item " + item.mId);
            }

            @Override
            public void onLongClickItem(MenuItem item, View view) {
            }
        });
        menu.setListenerMenuBar(new ListenerMenuBar() {
            @Override
            public void onMenuBar(int windowId, int action, int position, int y) {
                events.add("bar " + action);
            }
        });
        menu.setListenerSeek(new ListenerSeek() {
            @Override
            public void onSeek(View view, int value, int progress) {
                events.add("seek " + value);
            }

            @Override
            public void adjust(View view, int value, int progress) {
            }
        });
        // Shown under its own id rather than ID_MENU; the idle lets the slide-in finish.
        control.show(900000006, menu);
        idle(1000);

        // The first grid item is found by id 0, and its parent is the grid.
        ViewGroup grid = (ViewGroup) menu.getBottomView().findViewById(0).getParent();
        assertEquals("the null entry is skipped", 3, grid.getChildCount());
        assertEquals("3", text(((ViewGroup) grid.findViewById(0).findViewById(R.id.menu_item_point)).getChildAt(1)));
        assertEquals("夜间", text(menu.nightText));
        assertEquals("开启弹幕", text(menu.danmuText));
        // Turning both options on switches each label to its other text.
        menu.setNightCheck(true);
        menu.setCartoonDanmuCheck(true);
        assertEquals("日间", text(menu.nightText));
        assertEquals("关闭弹幕", text(menu.danmuText));
        assertFalse(menu.isGiftShown());

        // The download badge shows the number passed in.
        menu.changeDownloadNum(5);
        assertEquals("5", text(menu.downloadPointView.getChildAt(1)));
        menu.setPagePercent(3, 12);
        menu.setChapName("chapter three");
        assertEquals("3/12", text(menu.pagePercentView));
        assertEquals("chapter three", text(menu.chapterNameView));

        // With this progress setup, clicking the third child of the jump bar reports value 400.
        menu.jumpSeekBar.getChildAt(2).performClick();
        menu.preChapterView.performClick();
        menu.nextChapterView.performClick();
        menu.resetButton.performClick();
        grid.getChildAt(0).performClick();
        menu.backButton.performClick();
        menu.moreButton.performClick();
        menu.downloadButton.performClick();
        // Back, more and download go to the bar listener as actions 33, 36 and 34, after the tag
        // and item events.
        assertEquals(Arrays.asList("seek 400", "tag Pre", "tag Next", "tag Reset", "item 1", "bar 33", "bar 36", "bar 34"), events);

        // Each round waits for the slide-out to detach the menu, then attaches it again; after the
        // idle, animating must be false.
        for (int i = 0; i < 2; i++) {
            control.dissmiss(900000006);
            idle(1000);
            assertNull(menu.getParent());
            control.show(900000006, menu);
            idle(1000);
            assertNotNull("opens again", menu.getParent());
            assertFalse(menu.animating);
        }
    }
}
