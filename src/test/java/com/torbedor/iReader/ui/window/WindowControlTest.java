/*
 * Checks how WindowControl shows windows by id in the activity's content view, reports their
 * opening and closing, and lets back close the topmost window. It also holds helpers that the
 * other window tests share: idle advances the main looper clock, forgetLastClick clears Util's
 * click debounce, and installDict2 lays out a dictionary plugin on disk.
 */
package com.torbedor.iReader.ui.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WindowControlTest {

    private Activity activity;
    private WindowControl control;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        control = new WindowControl(activity);
    }

    /** Util's debounce keeps the last click time of an earlier test, whose clock ran further. */
    public static void forgetLastClick() throws Exception {
        Field last = Util.class.getDeclaredField("sLastClickTime");
        last.setAccessible(true);
        // Long.MIN_VALUE / 2 keeps "now minus this time" from overflowing: with now near zero the
        // gap is about 4.6e18, still a positive long, so the next click is never taken as too
        // soon.
        last.setLong(null, Long.MIN_VALUE / 2);
    }

    /** the dictionary plugin 2 as the plugin server installs it: its plugin.meta and its entries */
    public static void installDict2(String entries) {
        String dir = PluginUtil.getPlugDir("plugin_dict2");
        // The meta file supplies the name that the highlight window later shows as the
        // dictionary's title.
        FILE.writeFile("version=4.0\nname=Test dictionary\n".getBytes(StandardCharsets.UTF_8), dir + "plugin.meta");
        FILE.writeFile(entries.getBytes(StandardCharsets.UTF_8), dir + DictWrapper.DICT_FILE_NAME);
    }

    static void idle(long millis) {
        // Runs every main looper task due within the given time; this is how the slide animations
        // finish in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showAndDismissById() {
        final List<String> events = new ArrayList<>();
        WindowBase window = new WindowBase(activity);
        window.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int id) {
                events.add("opened " + id);
            }

            @Override
            public void onClosed(int id) {
                events.add("closed " + id);
            }
        });
        control.show(900000002, window);
        assertSame(activity.findViewById(android.R.id.content), window.getParent());
        assertEquals(900000002, window.getId());
        assertTrue(control.isShowing(900000002));
        // While any window is showing, no menu may be opened.
        assertFalse(control.canOpenMenu());
        idle(1000);

        control.dissmiss(900000002);
        // Dismissing starts a slide-out, and the window counts as showing until the slide-out ends
        // and the window is removed.
        assertTrue("still sliding out", control.isShowing(900000002));
        idle(1000);
        assertNull(window.getParent());
        assertFalse(control.hasShowWindow());
        assertNull(control.getWindow(900000002));
        assertEquals(Arrays.asList("opened 900000002", "closed 900000002"), events);
    }

    @Test
    public void backClosesTheLastWindowAndMenuMayCloseOnceIn() {
        AbsWindow plain = new AbsWindow(activity);
        // Without animation, this window is removed at once when it is closed.
        plain.disableAnimation();
        control.show(900000003, plain);
        control.show(WindowControl.ID_MENU, new WindowBase(activity));
        assertTrue(control.hasShowMenu());
        // A menu cannot be closed while it is still sliding in.
        assertFalse("sliding in", control.canCloseMenu());
        idle(1000);
        assertTrue(control.canCloseMenu());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back closes the last window shown, here the menu, and returns true; the plain window
        // below it stays.
        assertTrue(control.dispathKey(back));
        idle(1000);
        assertFalse(control.hasShowMenu());
        assertTrue(control.isShowing(900000003));
        assertTrue(control.dispathKey(back));
        assertFalse("no animation: gone at once", control.hasShowWindow());
        // With no window left, back is not consumed.
        assertFalse(control.dispathKey(back));
    }
}
