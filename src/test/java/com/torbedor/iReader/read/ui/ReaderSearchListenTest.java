/*
 * Drives the reader through its menus as a user would, then checks the engine's chapter, page,
 * position and drawn marks. Search finds the hits of a phrase and jumps to a picked one. Listen
 * drives a shadowed TextToSpeech engine page by page. The voice list shows and updates the read
 * config. Auto scroll is refused by the order page. Every test opens the base class's book and
 * taps the page's middle to bring up the menu, since each job starts there; windows are looked up
 * by number through the fragment's window control, and each click idles the main looper so posted
 * work has run before the next assert.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.EditText;
import android.widget.ListView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.SearchItem;
import com.torbedor.iReader.ui.window.WindowReadTTS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The reader's search, listen and auto-scroll jobs as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSearchListenTest extends ReaderTestBase {

    @Test
    public void search_findsListsAndAPickJumpsToTheHitHighlighted() throws Exception {
        open(book);
        // A tap in the middle band shows the reading menu, which menu() and the window lookups
        // below depend on.
        tap(0.5f);
        menu().moreButton.performClick();
        idle();
        // The more button opens a popup rather than a control window, so its search item is found
        // in the latest popup window's content view.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                APP.getString(R.string.menu_more_search));
        // The list is held before the search starts so that the wait below can poll its adapter.
        final ListView list = findType(window(800000000), ListView.class);
        findType(window(800000000), EditText.class).setText("of chapter 3");
        click(window(800000000), APP.getString(R.string.window_search_go));
        // The search runs off the main looper; waitFor turns the looper until the adapter holds a
        // hit and fails after 10 seconds.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        // Each paragraph reads "Paragraph p of chapter c, ...", so the phrase hits exactly the
        // three paragraphs of chapter 3, and the count label must say 3.
        assertEquals("three paragraphs of chapter 3", 3, list.getAdapter().getCount());
        assertNotNull(find(window(800000000), RuntimeEnvironment.getApplication().getString(R.string.window_search_count, 3)));

        // Both positions are read before the click, because picking a hit closes the window that
        // owns the list.
        String second = ((SearchItem) list.getAdapter().getItem(1)).mSearchPositionS;
        String third = ((SearchItem) list.getAdapter().getItem(2)).mSearchPositionS;
        // Picking row 1 (the second hit) must close the search window and land at chapter index 2,
        // the third chapter, exactly at that hit's start position.
        list.performItemClick(null, 1, 1);
        idle();
        assertNull(window(800000000));
        assertEquals(2, chapter());
        assertEquals(second, fragment.layoutCore.getPosition());
        // drawnRectColors redraws the page onto a recording canvas, so the hit shows up as a
        // rectangle of this colour.
        assertTrue("the keyword is marked on the page", drawnRectColors().contains(0x6600C853));

        // After the jump, window 900000002 holds the next and quit buttons; next moves from the
        // second hit to the third.
        click(window(900000002), APP.getString(R.string.window_search_next));
        assertEquals("the bar goes on to the next hit", third, fragment.layoutCore.getPosition());
        click(window(900000002), APP.getString(R.string.window_search_quit));
        assertNull(window(900000002));
        // Quitting must drop the hit marks along with the bar, so a redraw no longer uses that
        // colour.
        assertFalse("the marks go with the bar", drawnRectColors().contains(0x6600C853));
    }

    @Test
    public void listen_thePanelStartsTheVoiceThePageFollowsSpeedAndTimerChangeItAndExitStops() throws Exception {
        open(book);
        tap(0.5f);
        click(R.string.read_menu_listen);
        WindowReadTTS panel = window(900000004);
        assertNotNull("the listen panel", panel);
        // The engine is read only after this click, from the shadow's last TextToSpeech instance.
        click(panel, APP.getString(R.string.tws_download_voice));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // the test is the host's voice engine: it starts up and says when a page was read
        final UtteranceProgressListener engine = shadowOf(tts).getUtteranceProgressListener();
        final List<String> said = new ArrayList<>();
        // The app's own listener is kept in engine and replaced by one that records utterance ids,
        // so that an id from said can later be handed back to the app to report a page as read.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
            }

            @Override
            public void onDone(String id) {
                said.add(id);
            }

            @Override
            public void onError(String id) {
            }
        });
        // Initialisation is reported by hand with SUCCESS; only then is the current page's content
        // expected to be spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        assertEquals(fragment.layoutCore.getPageContent(), shadowOf(tts).getLastSpokenText());
        assertTrue(fragment.ttsController.isPlaying());

        // Reporting the last utterance done must turn to page index 1 and speak that page next.
        engine.onDone(said.get(said.size() - 1));
        idle();
        assertEquals("the page follows the reading", 1, page());
        assertEquals(fragment.layoutCore.getPageContent(), shadowOf(tts).getLastSpokenText());

        // The spoken count before the seek shows that a speed change speaks the page exactly once
        // more.
        int spoken = shadowOf(tts).getSpokenTextList().size();
        seek(panel.speedSeekBar, 80);
        // The rate sits in the engine's private mParams bundle and is read by reflection; a seek
        // to 80 must give more than 100.
        assertTrue("faster than the voice's own pace (100)", ((Bundle) ReflectionHelpers.getField(tts, "mParams")).getInt("rate") > 100);
        assertEquals("the page is spoken again at the new pace", spoken + 1, shadowOf(tts).getSpokenTextList().size());

        // A click on the timeout row picks a timeout and replaces the label's default text; moving
        // the system clock 15 minutes on must then stop the engine and close the panel.
        panel.timeoutLayout.performClick();
        idle();
        assertFalse(APP.getString(R.string.menu_window_tws_timing).equals(panel.timeoutText.getText().toString()));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
        idle();
        assertTrue("the timer ended the reading", shadowOf(tts).isStopped());
        assertFalse(fragment.ttsController.isPlaying());
        assertNull(window(900000004));

        // The timer closes the panel but leaves the menu, so the listen item can be clicked again
        // without another tap.
        assertNotNull("the menu under the panel stays", menu());
        click(R.string.read_menu_listen);
        click(window(900000004), APP.getString(R.string.tws_download_voice));
        assertTrue(fragment.ttsController.isPlaying());
        assertFalse(shadowOf(tts).isStopped());
        click(window(900000004), APP.getString(R.string.tws_exit));
        assertTrue(shadowOf(tts).isStopped());
        assertFalse(fragment.ttsController.isPlaying());
        assertNull(window(900000004));
    }

    @Test
    public void listen_moreVoicesListsTheConfiguredVoicesWithTheCurrentOneChecked() throws Exception {
        // The tts plugin directory and an empty plugin.apk are made before the book is opened, so
        // the reader finds them from its first start.
        File plugin = new File(PluginUtil.getPlugDir("plugin_tts"));
        plugin.mkdirs();
        new File(plugin, "plugin.apk").createNewFile();
        // Both voice names go into the shared read config before opening; tearDown resets every
        // public field afterwards, so they don't leak into other tests.
        ConfigMgr.getInstance().getReadConfig().mTTSVoiceL = "xiaoyan";
        ConfigMgr.getInstance().getReadConfig().mTTSVoiceO = "xiaofeng";
        open(book);
        tap(0.5f);
        click(R.string.read_menu_listen);
        click(window(900000004), APP.getString(R.string.tws_more_voice));
        View voices = window(900000012);
        // At first the local voice is shown selected and the online one is not.
        assertTrue(find(voices, reader.getString(R.string.window_tts_voice_local, "xiaoyan")).isSelected());
        assertFalse(find(voices, reader.getString(R.string.window_tts_voice_online, "xiaofeng")).isSelected());

        // a tap on the online voice: it is checked, kept, and the panel names it
        click(voices, reader.getString(R.string.window_tts_voice_online, "xiaofeng"));
        // After the tap the selection swaps, mTTSMode becomes 1 and the panel's voice label shows
        // the online name.
        assertTrue(find(voices, reader.getString(R.string.window_tts_voice_online, "xiaofeng")).isSelected());
        assertFalse(find(voices, reader.getString(R.string.window_tts_voice_local, "xiaoyan")).isSelected());
        assertEquals(1, ConfigMgr.getInstance().getReadConfig().mTTSMode);
        assertEquals("xiaofeng", ((WindowReadTTS) window(900000004)).machineVoiceView.getText().toString());
    }

    @Test
    public void autoScroll_theMenusLicenceCheckRefusesAndNothingScrolls() throws Exception {
        GuideUtil.setGuideShown("guideOld19"); // the settings' first-open guide was seen
        open(book);
        tap(0.5f);
        click(R.string.read_menu_setting);
        click(window(900000001), APP.getString(R.string.window_font_tab_type));
        // Choosing auto scroll on the type tab runs the licence check first.
        click(window(900000001), APP.getString(R.string.window_read_type_auto));
        orderPageClosesUnpaid(); // the type_all check refused: the full-screen order page opens
        assertNotNull("the refusal returns before the settings window closes", window(900000001));
        assertFalse(fragment.layoutCore.mIsAutoScrolling);
        // Ten seconds of looper time give any delayed scroll a chance to run; page index 0 shows
        // none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("nothing scrolls", 0, page());
    }
}
