/*
 * Checks that BookOpener.open starts Activity_BookBrowser_TXT and that buildArguments turns the
 * started intent back into the reader's argument bundle. Robolectric records started activities on
 * the application's shadow, and nextStarted takes the next one, so each open call is followed by
 * exactly one read. One case covers a shelf book with an id, chapter, page and source, and the
 * other a local book with none of these.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import n6.BookOpener;

@RunWith(RobolectricTestRunner.class)
public class Activity_BookBrowser_TXTTest {

    private Intent nextStarted() {
        // Returns null when no further activity was started, and the getComponent call that
        // follows would then fail the test.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void bookOpener_startsTheReaderWithTheBooksArguments() {
        // The mapping is shown by the assertions: 12 comes back as the string id, chapter id 3 as
        // chapter index 2, 5 as the page index and "shelf" as the source.
        BookOpener.open("/books/a.txt", 12, 3, false, true, false, false, false, 5, 0, "shelf", 0, null);
        Intent intent = nextStarted();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), intent.getComponent().getClassName());

        Bundle args = Activity_BookBrowser_TXT.buildArguments(intent);
        assertEquals("/books/a.txt", args.getString(Activity_BookBrowser_TXT.ARG_BOOK_PATH));
        assertEquals("12", args.getString(Activity_BookBrowser_TXT.ARG_BOOK_ID));
        // ChapID 3 is the third chapter: index 2, and the book opens there, not at its saved place
        assertEquals(2, args.getInt(Activity_BookBrowser_TXT.ARG_CHAPTER_INDEX));
        assertTrue(Activity_BookBrowser_TXT.FLAG_RESTORE_POSITION);
        assertTrue(args.getBoolean(Activity_BookBrowser_TXT.ARG_FROM_SHELF));
        assertEquals(5, args.getInt(Activity_BookBrowser_TXT.ARG_PAGE_INDEX));
        assertEquals("shelf", args.getString(Activity_BookBrowser_TXT.KEY_SOURCE));

        // a local book without a chapter opens at its saved position
        BookOpener.open("/books/b.txt", 0, 0, false, false, true, false, false, 0, 0, null, 0, null);
        args = Activity_BookBrowser_TXT.buildArguments(nextStarted());
        // An id of 0 yields an empty string, not "0", and a chapter id of 0 yields index -1,
        // meaning no chapter to open at.
        assertEquals("", args.getString(Activity_BookBrowser_TXT.ARG_BOOK_ID));
        assertEquals(-1, args.getInt(Activity_BookBrowser_TXT.ARG_CHAPTER_INDEX));
        // FLAG_RESTORE_POSITION is a static field, so it holds the value set by the most recent
        // buildArguments call and must be read before the next one.
        assertFalse(Activity_BookBrowser_TXT.FLAG_RESTORE_POSITION);
        assertTrue(args.getBoolean(Activity_BookBrowser_TXT.ARG_HIDE_SHELF));
    }
}
