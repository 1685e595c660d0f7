package com.torbedor.iReader.ui.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import audio.AudioInfo;

/** The audio strip: a pause from the strip is resumed by it; any other play goes to the presenter. */
@RunWith(RobolectricTestRunner.class)
public class BookBrowserAudioLayoutTest {

    @Test
    public void play_resumesOnlyTheAlbumPausedHere() {
        BookBrowserAudioLayout strip = new BookBrowserAudioLayout(RuntimeEnvironment.getApplication());
        AudioInfo album = new AudioInfo();
        album.a = "7";
        album.b = "Album";
        strip.setData(album);
        assertFalse(strip.m(null));

        album.playing = true;
        strip.p();
        assertFalse(album.e());
        assertTrue(strip.m(null));
        assertTrue(album.e());
        assertFalse(strip.m(null));
    }
}
