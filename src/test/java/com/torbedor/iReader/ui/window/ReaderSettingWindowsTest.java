/*
 * Checks two reader setting windows by finding their controls by visible text and clicking them.
 * The font window must report a bigger text size and the chosen preset. The custom spacing window
 * must stay silent until it is marked as set up, and must stop reporting at the end of its range.
 */
package com.torbedor.iReader.ui.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.read.Config.ConfigMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vb.ThemeEntry;
import xd.StyleItemListener;

/** The font window's presets and text size, and the custom spacing bars. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSettingWindowsTest {
    /**
     * Shared by the listeners of both tests: slot 0 holds the size, entry name or view, and slot 1
     * holds the index or value.
     */
    private final Object[] mHeard = new Object[2];

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the given one.
     * It returns null if none matches, so a missing control surfaces as a NullPointerException on
     * the click.
     */
    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void fontWindow_pairsStylesWithLayouts_andStepsTheTextSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WindowReadFont font = new WindowReadFont(activity, null, 0, 0, false);
        font.setListener(48, new ListenerFont() {
            public void onChangeFontSize(int size) { mHeard[0] = size; }
            public boolean changeLanguage(boolean isSimple) { return true; }
            public boolean changeHVLayout(boolean isHorizontal) { return true; }
            public void onChangeFont(String fontFamily) { }
            public void tryLoadFont() { }
            public void gotoSettings() { }
        });
        font.setUserSet("theme_bg_default", "layout_standard", "style_standard");
        font.setSummaryMap(ConfigMgr.getInstance().getThemes(), ConfigMgr.getInstance().getStyles(), ConfigMgr.getInstance().getLayouts());
        font.setListenerStyleItem(new StyleItemListener() {
            public void onStyleItemClick(ThemeEntry entry, int index) {
                mHeard[0] = entry.name;
                mHeard[1] = index;
            }
        });
        // style_compact resolves to layout_compact, while theme_user, which is not a style, comes
        // back under its own name.
        assertEquals("layout_compact", font.getStyle2Layout("style_compact").name);
        assertEquals("theme_user", font.getStyle2Layout("theme_user").name);

        withText(font, "A+").performClick();
        // Starting from 48, one A+ click reports 52, a step of 4.
        assertEquals(52, mHeard[0]);
        withText(font, "夜间").performClick();
        assertEquals("theme_bg_yejian", mHeard[0]);
        // A preset click goes to the style item listener, not the font listener, with the entry
        // and its index.
        assertEquals(1, mHeard[1]);
    }

    @Test
    public void spacingBars_reportOnlyOnceSetUp_andStopAtTheirEnds() {
        WindowReadCustomDistance window = new WindowReadCustomDistance(Robolectric.buildActivity(Activity.class).setup().get());
        window.setListenerSeek(new ListenerSeek() {
            public void onSeek(View view, int value, int progress) { }
            public void adjust(View view, int value, int progress) {
                mHeard[0] = view;
                mHeard[1] = value;
            }
        });
        window.setLineDistance(15, 0, 1, 15);
        // Before setInited(true), a button press reaches no listener.
        withText(window.mLineLine_SeekBar, "-").performClick();
        assertNull(mHeard[0]);

        window.setInited(true);
        // Once the window is set up, the first + reports value 15, with the bar itself as the
        // view.
        withText(window.mLineLine_SeekBar, "+").performClick();
        assertEquals(window.mLineLine_SeekBar, mHeard[0]);
        assertEquals(15, mHeard[1]);
        // Cleared so that a report from the next click can be told apart from the last one.
        mHeard[0] = null;
        withText(window.mLineLine_SeekBar, "+").performClick();
        assertNull(mHeard[0]);
    }
}
