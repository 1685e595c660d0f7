/*
 * Drives the highlight menu shown for a text selection. The menu is built with the selection and
 * placement values, shown through WindowControl and then given its final parameters. The tests
 * check the first-use guide, placement below or above the selection, the dictionary card from a
 * plugin written by WindowControlTest.installDict2, the no-network retry, and the search and
 * translate entries. Results are observed through two listener lists, the log and started
 * activities.
 */
package com.torbedor.iReader.ui.window;

import static com.torbedor.iReader.ui.window.WindowControlTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Core.Class.TwoPointF;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WindowReadHighlightTest {

    /**
     * Two tab-separated entries, one per line, each a set of key=value fields starting with word;
     * | separates the meanings within a field.
     */
    private static final String DICT = "word=apple\tuk=ˈæpl\tus=ˈæpəl\tcx=n.:苹果|苹果树\tpl=apples\n"
            + "word=好\tspell=hǎo\tmean=优点多的|友爱\twords=好人\tsynonym=佳\n";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final WindowControl control = new WindowControl(activity);
    private final List<Integer> clicked = new ArrayList<>();
    private final List<Object> linkTags = new ArrayList<>();

    @After
    public void tearDown() {
        // DictWrapper.initDict is static, so the loaded dictionary is cleared after each test to
        // keep it out of the next one.
        DictWrapper.initDict(null, false);
    }

    /**
     * A selection from x 40 to x 200, between the given top and bottom y.
     */
    private static TwoPointF selection(float top, float bottom) {
        TwoPointF tp = new TwoPointF();
        tp.mPoint1 = new PointF(40, top);
        tp.mPoint2 = new PointF(200, bottom);
        return tp;
    }

    /** Shows the menu for a selection as BookBrowserFragment.showHighlightMenu does. */
    private WindowReadHighlight open(TwoPointF tp, boolean rubber, int position, int marginB) {
        WindowReadHighlight win = new WindowReadHighlight(activity.getApplicationContext(), tp, true, "key", "book",
                5, (int) tp.mPoint1.y + 30, 300, 60, position);
        win.setShowRubber(rubber);
        win.setListener(new WindowReadHighlight.OnHighlightClickListener() {
            @Override
            public void onClick(int menuId) {
                clicked.add(menuId);
            }
        });
        win.setDictListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkTags.add(v.getTag());
            }
        });
        // The menu is shown before setParams, which then applies the final selection, position and
        // bottom margin. open does not run the looper, so the start-up can be stepped.
        control.show(900000003, win);
        win.setParams(5, 0, 300, 60, tp, 0, 470, position, 5, marginB);
        return win;
    }

    private WindowReadHighlight show(TwoPointF tp, boolean rubber, int position, int marginB) {
        WindowReadHighlight win = open(tp, rubber, position, marginB);
        idle(50);
        return win;
    }

    private WindowReadHighlight show() {
        return show(selection(100, 120), false, WindowReadHighlight.SHOW_WINDOW_POS_BOTTOM, 10);
    }

    private static int menuTop(WindowReadHighlight win) {
        return ((RelativeLayout.LayoutParams) win.menuView.getLayoutParams()).topMargin;
    }

    private static String cardText(WindowReadHighlight win, int item, int id) {
        return ((TextView) win.dictContainer.getChildAt(item).findViewById(id)).getText().toString();
    }

    private static void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is what the code sees as being offline.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void menuShows_rowScrollsWithShadow_guideRunsOnceAndSwallowsTouches() {
        WindowReadHighlight win = open(selection(100, 120), false, WindowReadHighlight.SHOW_WINDOW_POS_BOTTOM, 10);
        // runs the start-up one step at a time, up to the guide's start
        for (int i = 0; i < 20 && !win.interceptTouch; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue("first use: the guide runs", win.interceptTouch);
        assertEquals(View.VISIBLE, win.menuView.getVisibility());
        assertEquals(View.VISIBLE, win.shadowRight.getVisibility());
        // The touch lands inside the menu row, where an entry would otherwise take it.
        long now = SystemClock.uptimeMillis();
        float x = win.menuView.getLeft() + 150;
        float y = win.menuView.getTop() + 40;
        assertTrue(win.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0)));
        win.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue("touches during the guide reach no entry", clicked.isEmpty());

        // When the guide finishes, its flag is stored in SPHelperTemp, and a second menu shows no
        // guide.
        idle(1500);
        assertFalse(win.interceptTouch);
        assertTrue(SPHelperTemp.getInstance().getBoolean("guideHighlight", false));
        assertFalse("the guide runs once", show().interceptTouch);
    }

    @Test
    public void placement_belowOrAbove_flipsWhenNoRoom() {
        // h is the menu height in pixels, so the expected tops follow the selection edges: 120 +
        // 10 = 130 below, and y - h - 10 above.
        int h = com.torbedor.iReader.tools.Util.dipToPixel(activity, WindowReadHighlight.MENU_HEIGHT_DP);
        WindowReadHighlight below = show(selection(100, 120), false, WindowReadHighlight.SHOW_WINDOW_POS_BOTTOM, 10);
        assertEquals("below the selection, by the margin", 130, menuTop(below));

        // Asked to go below, a selection at 400 to 440 leaves no room under it, so the menu goes
        // above at 400 - h - 10 and its position becomes TOP.
        WindowReadHighlight flipped = show(selection(400, 440), false, WindowReadHighlight.SHOW_WINDOW_POS_BOTTOM, 10);
        assertEquals(400 - h - 10, menuTop(flipped));
        assertEquals(WindowReadHighlight.SHOW_WINDOW_POS_TOP, flipped.position);

        WindowReadHighlight above = show(selection(300, 320), false, WindowReadHighlight.SHOW_WINDOW_POS_TOP, 10);
        assertEquals(300 - h - 10, menuTop(above));
        // Above a selection at 50 there is no room, so the menu goes below it: 70 + 10 = 80.
        WindowReadHighlight noRoomAbove = show(selection(50, 70), false, WindowReadHighlight.SHOW_WINDOW_POS_TOP, 10);
        assertEquals(80, menuTop(noRoomAbove));
        assertEquals(WindowReadHighlight.SHOW_WINDOW_POS_BOTTOM, noRoomAbove.position);
    }

    @Test
    public void dictCard_withPlugin_rendersEntries_andGrowsTheMenu() {
        WindowControlTest.installDict2(DICT);
        WindowReadHighlight win = show();
        // mInstallDictStatus is static and reflects whether the plugin was on disk when the menu
        // was built.
        assertEquals(WindowReadHighlight.DICT_STATUS_INSTALLED, WindowReadHighlight.mInstallDictStatus);
        // With the plugin installed, the install layout is hidden.
        assertEquals(View.GONE, win.dictLayout.getVisibility());
        int closedHeight = win.menuView.getLayoutParams().height;

        win.setDictText("apple");
        idle(500);
        assertEquals("apple", win.dictTitle.getText().toString());
        // uk and us each end with ], and the plural follows on a new line. cx splits at its colon
        // into the part of speech and its meanings, and the meanings are joined without a
        // separator.
        assertEquals("ˈæpl] ˈæpəl]\napples", cardText(win, 0, R.id.dict_pron));
        assertEquals("n.\n苹果苹果树", cardText(win, 0, R.id.dict_content));
        // The dictionary name shown here comes from the name in plugin.meta.
        assertEquals("Test dictionary", win.dictText.getText().toString());
        assertEquals(View.VISIBLE, win.translateText.getVisibility());
        assertTrue("the menu grows by the card", win.menuView.getLayoutParams().height > closedHeight);

        // the second meaning has no example word
        win.setDictText("好");
        idle(500);
        // spell is wrapped in brackets with a trailing space, and the content lists the first
        // meaning, the example words, the second meaning and the synonym, one per line.
        assertEquals("[hǎo] ", cardText(win, 0, R.id.dict_pron));
        assertEquals("优点多的\n好人\n友爱\n佳", cardText(win, 0, R.id.dict_content));
    }

    @Test
    public void dictCard_withoutNetwork_saysSo_andRetriesOnTap() {
        WindowReadHighlight win = show();
        assertEquals("no plugin: the reader offers the install", WindowReadHighlight.DICT_STATUS_UNINSTALL,
                WindowReadHighlight.mInstallDictStatus);
        assertEquals(View.VISIBLE, win.dictLayout.getVisibility());

        setNetwork(false);
        // With no network, looking up a word puts a tap-to-retry message in the first card's
        // content view.
        win.setDictText("apple", null, true, false);
        TextView message = (TextView) win.dictContainer.getChildAt(0).findViewById(R.id.dict_content);
        assertEquals("网络不可用，点击重试", message.getText().toString());

        setNetwork(true);
        WindowControlTest.installDict2(DICT);
        DictWrapper.initDict(PluginUtil.getPlugDir("plugin_dict2"), true);
        // The network and the plugin are both ready before the tap, so the retry renders the entry
        // in the same card.
        message.performClick();
        idle(500);
        assertEquals("n.\n苹果苹果树", cardText(win, 0, R.id.dict_content));
    }

    @Test
    public void searchLinks_convertKnowledgeAndTranslate_reportThroughListeners_withEmptiedLiteralsKept() {
        WindowControlTest.installDict2(DICT);
        WindowReadHighlight win = show();
        win.baiduText.performClick();
        win.baikeText.performClick();
        // Both search links go to the dictionary listener, which receives their tags 5 and 3.
        assertEquals(Arrays.<Object>asList(5, 3), linkTags);

        win.setDictText("好");
        idle(500);
        win.dictText.performClick();
        // Tapping the dictionary name starts a web page whose url extra ends with the word
        // percent-encoded as UTF-8, and asks for the right icon to be hidden.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("//%E5%A5%BD", web.getStringExtra("url"));
        assertTrue(web.getBooleanExtra("hideRightIcon", false));

        // the entries that the reader's own tests do not tap: convert, knowledge search, translate
        win.panIcon.performClick();
        win.knowledgeText.performClick();
        win.translateText.performClick();
        // These entries go to the highlight listener as menu ids 0, 12 and 13.
        assertEquals(Arrays.asList(0, 12, 13), clicked);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("clickEvent")) {
            // Any clickEvent log containing block_type=window counts, whichever entry wrote it.
            logged |= item.msg.contains("block_type=window");
        }
        assertTrue(logged);
    }
}
