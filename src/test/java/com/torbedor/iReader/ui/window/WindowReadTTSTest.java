/*
 * Robolectric tests that show WindowReadTTS in the TWS menu slot of a WindowControl. They check
 * which of its views are visible, what text it shows and which TwsListener calls its controls
 * make. Each test builds the window through show, which plugs in a proxy listener that logs every
 * call into events, so a test can assert the whole call order as one list. TtsSettings is one
 * shared instance, so tearDown puts its mode back after each test.
 */
package com.torbedor.iReader.ui.window;

import static com.torbedor.iReader.ui.window.WindowControlTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbedor.iReader.plugin.PluginUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tts.TtsSettings;
import tws.TwsListener;

@RunWith(RobolectricTestRunner.class)
public class WindowReadTTSTest {

    /**
     * Calls made on the proxy listener, in order, each as the method name plus Arrays.toString of
     * its arguments. A call with no arguments has null args, so it is logged as just "onExit",
     * while onSpeedChange with 51 becomes "onSpeedChange[51]".
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private WindowControl control;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        control = new WindowControl(activity);
        // Clears the last-click state that WindowControlTest holds, so clicks from an earlier test
        // do not affect the click timing checked here.
        WindowControlTest.forgetLastClick();
    }

    @After
    public void tearDown() {
        // sameNameAudioTipShowsOnce sets mTwsMode to 3 on the shared instance, so the mode goes
        // back to 0 for the tests that follow.
        TtsSettings.getInstance().mTwsMode = 0;
    }

    /**
     * Builds, configures and shows a fresh window; listenRead goes to setIsListenRead and AI
     * reading is always on. The idle lets the show and its posted layout work finish before any
     * assertion.
     */
    private WindowReadTTS show(boolean listenRead) {
        WindowReadTTS window = new WindowReadTTS(activity.getApplicationContext());
        window.setTwsListener((TwsListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{TwsListener.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                        return null;
                    }
                }));
        window.setIsListenRead(listenRead);
        window.setIsAIRead(true);
        // Speed 50 and paired arrays: the machine voice keys m1 and m2 map by index to the labels
        // "voice one" and "voice two", and key r1 maps to "person one". setCheckText and the speed
        // click in the tests rely on these pairs.
        window.init(50, 0, new String[]{"m1", "m2"}, new String[]{"voice one", "voice two"}, new String[]{"r1"},
                new String[]{"person one"}, 1);
        control.show(WindowControl.ID_TWS_MENU, window);
        idle(1000);
        return window;
    }

    @Test
    public void buildsForPluginMissingThenInstalled() throws Exception {
        WindowReadTTS window = show(false);
        assertEquals(View.VISIBLE, window.downloadMachineVoiceView.getVisibility());
        assertEquals(View.GONE, window.machineVoiceLayout.getVisibility());
        assertEquals(View.GONE, window.moreVoiceView.getVisibility());
        assertEquals(View.VISIBLE, window.supplierView.getVisibility());
        assertEquals(View.VISIBLE, window.aiReadView.getVisibility());
        assertEquals(View.GONE, window.realPersonReadView.getVisibility());
        // Dismissing through the control must detach the window from its parent, which is checked
        // next, before a second window is shown under the same menu id.
        control.dissmiss(WindowControl.ID_TWS_MENU);
        idle(1000);
        assertNull(window.getParent());

        // Puts an empty plugin.apk where PluginUtil looks for the plugin_tts plugin. After this,
        // the second window shows the machine voice list and the more-voices entry in place of the
        // download entry.
        File dir = new File(PluginUtil.getPlugDir("plugin_tts"));
        dir.mkdirs();
        new File(dir, "plugin.apk").createNewFile();
        // This window passes listenRead true, and the real person entry is visible; in the first
        // window, with false, it was GONE.
        window = show(true);
        assertEquals(View.VISIBLE, window.machineVoiceLayout.getVisibility());
        assertEquals(View.VISIBLE, window.moreVoiceView.getVisibility());
        assertEquals(View.GONE, window.downloadMachineVoiceView.getVisibility());
        assertEquals(View.VISIBLE, window.realPersonReadView.getVisibility());
    }

    @Test
    public void controlsReportToTheListener() {
        WindowReadTTS window = show(true);
        // Mode 0 with key m2: m2 is index 1 of the keys, so the label shown is index 1 of the
        // names, "voice two".
        window.setCheckText(0, "m2", "r1", 3);
        assertEquals("voice two", window.machineVoiceView.getText().toString());
        assertTrue(window.machineVoiceView.isSelected());
        // Mode 1 with key r1 shows the entry at r1's index, "person one", selects the AI read view
        // and hides the supplier view.
        window.setCheckText(1, "m2", "r1", 2);
        assertEquals("person one", window.machineVoiceView.getText().toString());
        assertTrue(window.aiReadView.isSelected());
        assertEquals(View.GONE, window.supplierView.getVisibility());

        // A zero timeout with the flag false shows the plain label; 1800000 ms with the flag true
        // is 1800 s, shown as 30:00.
        window.setTimeout(0, false);
        assertEquals("定时", window.timeoutText.getText().toString());
        window.setTimeout(1800000, true);
        assertEquals("30:00", window.timeoutText.getText().toString());

        // Child 2 of the speed bar raises the speed by one step from the 50 passed to init,
        // reported as onSpeedChange[51].
        window.speedSeekBar.getChildAt(2).performClick();
        for (View view : new View[]{window.machineVoiceView, window.realPersonReadView, window.aiReadView, window.timeoutLayout,
                window.moreVoiceView, window.downloadMachineVoiceView, window.exitLayout, window.backView,
                window.downloadTingBookView, window.buyTingBookView}) {
            // The 600 ms idle before each click keeps the clicks apart, so each one reaches the
            // listener; the expected list has one entry per view, in this order.
            idle(600);
            view.performClick();
        }
        // A second click right after the first, with no idle between, adds no event, as the single
        // onBuyTingBook at the end of the expected list shows.
        window.buyTingBookView.performClick();
        assertEquals(Arrays.asList("onSpeedChange[51]", "onMachineVoiceClick", "onReadModeChange[1]", "onReadModeChange[2]",
                "onTimeoutClick", "onMoreVoice", "onDownloadMachineVoice", "onExit", "back", "onDownloadTingBook",
                "onBuyTingBook"), events);

        window.setDiscountDesc("8折");
        window.isShowBuyButton(true);
        assertEquals(View.VISIBLE, window.discountView.getVisibility());
        assertEquals(View.VISIBLE, window.buyLayout.getVisibility());
        window.setTitleBarVisible(false);
        control.dissmiss(WindowControl.ID_TWS_MENU);
        idle(1000);
        assertFalse(control.isShowing(WindowControl.ID_TWS_MENU));
    }

    @Test
    public void sameNameAudioTipShowsOnce() {
        // Set before show so the window is built with this mode; tearDown resets it.
        TtsSettings.getInstance().mTwsMode = 3;
        WindowReadTTS window = show(true);
        window.showTipPopWindow();
        idle(100);
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals("点击进入同名有声书", ((TextView) tip.getContentView()).getText().toString());
        // Five seconds later the tip is hidden without any call from the test.
        idle(5000);
        assertFalse(tip.isShowing());

        window.showTipPopWindow();
        idle(100);
        // A second request shows no new popup: the latest popup is still the first one.
        assertSame(tip, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
