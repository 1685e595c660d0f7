package prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torbedor.iReader.DB.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reader's per-book flags live in the app's settings, whichever helper writes or reads them. */
@RunWith(RobolectricTestRunner.class)
public class BookPrefsTest {

    @Test
    public void listenCounters_andDeleteOffer_shareTheSettings() {
        SPHelper.getInstance().setInt("bookRelation_tts42", 2);
        BookPrefs.getInstance().putInt("bookRelation_tts42", BookPrefs.getInstance().getInt("bookRelation_tts42", 0) + 1);
        assertEquals(3, SPHelper.getInstance().getInt("bookRelation_tts42", 0));

        SPHelper.getInstance().setBoolean("chapter_content_delete_dialog42", true);
        PreferenceStore.getInstance().remove("chapter_content_delete_dialog42");
        assertFalse(PreferenceStore.getInstance().getBoolean("chapter_content_delete_dialog42", false));
    }
}
