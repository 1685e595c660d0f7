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

import com.torbedor.iReader.tools.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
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
    static void forgetLastClick() throws Exception {
        Field last = Util.class.getDeclaredField("sLastClickTime");
        last.setAccessible(true);
        last.setLong(null, Long.MIN_VALUE / 2);
    }

    static void idle(long millis) {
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
        assertFalse(control.canOpenMenu());
        idle(1000);

        control.dissmiss(900000002);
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
        plain.disableAnimation();
        control.show(900000003, plain);
        control.show(900000000, new WindowBase(activity));
        assertTrue(control.hasShowMenu());
        assertFalse("sliding in", control.canCloseMenu());
        idle(1000);
        assertTrue(control.canCloseMenu());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(control.dispathKey(back));
        idle(1000);
        assertFalse(control.hasShowMenu());
        assertTrue(control.isShowing(900000003));
        assertTrue(control.dispathKey(back));
        assertFalse("no animation: gone at once", control.hasShowWindow());
        assertFalse(control.dispathKey(back));
    }
}
