/*
 * Checks that the audio strip resumes an album only after pausing it itself. Pausing marks the
 * album as paused here, a resume consumes that mark, and without the mark resume returns false and
 * leaves playback to the caller.
 */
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
        album.albumId = "7";
        album.albumName = "Album";
        strip.setData(album);
        // The strip has not paused this album, so it refuses to resume it.
        assertFalse(strip.resume(null));

        album.playing = true;
        strip.pause();
        assertFalse(album.isPlaying());
        assertTrue(strip.resume(null));
        assertTrue(album.isPlaying());
        assertFalse(strip.resume(null));
    }
}
