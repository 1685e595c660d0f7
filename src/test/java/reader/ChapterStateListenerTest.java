/*
 * Feeds each kind of link to ChapterStateListener and reads the "url" extra of the Activity it
 * starts, using Robolectric's record of started activities. handleHref and openLink cover web,
 * ad-chapter, epub-book and unknown links. handleSerialBook covers the serial-book links and its
 * boolean result.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.app.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;


/** The links drawn on the reader's pages: where each kind leads. */
@RunWith(RobolectricTestRunner.class)
public class ChapterStateListenerTest {

    private static String opened(Activity activity) {
        // getNextStartedActivity takes the oldest recorded start off the queue, so each check sees
        // the start made by the call just before it. A null result means nothing was started.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getStringExtra("url");
    }

    @Test
    public void links_openTheirPages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChapterStateListener listener = new ChapterStateListener();

        listener.handleHref(activity, null, "https://example.org/a");
        assertEquals("https://example.org/a", opened(activity));

        // The scheme prefix is cut off and the rest is opened as given.
        listener.openLink(activity, "iReaderChapAdv://http://ads.example.org/x");
        assertEquals("http://ads.example.org/x", opened(activity));

        // The book id from the query becomes bid with cid 0, and the URL goes through
        // appendURLParam just as the expected value does.
        listener.handleHref(activity, null, "iReaderEpub://book?bookid=42");
        assertEquals(URL.appendURLParam(URL.URL_BASE + "/zyfee?bid=42&cid=0"), opened(activity));

        // An unknown scheme starts no Activity at all.
        listener.handleHref(activity, null, "unknown://thing");
        assertNull(opened(activity));
    }

    @Test
    public void serialBookLink_opensThatBookAndIsNotLoadedYet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChapterStateListener listener = new ChapterStateListener();
        // A serial-book link with an id opens that book's page and returns false. The shelf form
        // has no id, so it opens the id passed as the fourth argument, 5, and returns true.
        assertEquals(false, listener.handleSerialBook(activity, null, "iReaderSerialBook://7", 5, true));
        assertEquals(n6.BookUrlUtil.getBookUrl(7), opened(activity));
        assertEquals(true, listener.handleSerialBook(activity, null, "iReaderSerialBookShelf://", 5, true));
        assertEquals(n6.BookUrlUtil.getBookUrl(5), opened(activity));
    }
}
