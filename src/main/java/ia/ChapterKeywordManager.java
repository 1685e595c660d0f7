/*
 * Keeps the reader's on/off choice for graph keyword marks in SPHelper preferences, and an
 * in-memory flag for whether the panel is shown, through one shared instance. The keyword list is
 * always empty and never loading. The stored toggle and the panel flag are therefore the only
 * state that changes.
 */
package ia;

import android.app.Activity;

import com.torbedor.iReader.DB.SPHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Graph keywords: marked words of a chapter that open their knowledge page. The reader switches
 * the marks on and off; the keywords themselves come from the book server, which is not here, so
 * no chapter has any.
 */
public class ChapterKeywordManager {
    private static final String KEY_MODE = "graph_keyword_mode_open";
    private static final ChapterKeywordManager sInstance = new ChapterKeywordManager();

    /** the keyword panel is open */
    private boolean showing;

    public static ChapterKeywordManager getInstance() {
        return sInstance;
    }

    /** the keyword feature is on for the reader */
    public boolean isEnabled() {
        return true;
    }

    /** the keywords of the chapter; the server sends none here */
    public List<String> getKeywords(String bookId, int chapterIndex, int chapterCount) {
        return new ArrayList<>();
    }

    public boolean isGraphKeywordModeOpen() {
        // Reads as off until the switch has been used at least once.
        return SPHelper.getInstance().getBoolean(KEY_MODE, false);
    }

    public boolean isGraphKeywordOpen() {
        return isGraphKeywordModeOpen();
    }

    /** the read menu's keyword item: the marks on or off */
    public void switchGraphKeywordMode(Activity activity) {
        // Reads the stored value and writes its opposite, so two calls in a row return to the
        // starting state.
        SPHelper.getInstance().setBoolean(KEY_MODE, !isGraphKeywordModeOpen());
    }

    public boolean hasGraphKeywords() {
        return false;
    }

    public boolean isGraphKeywordLoading() {
        return false;
    }

    public boolean isShowing() {
        return showing;
    }

    /** the keyword panel over the reader */
    public void show(Activity activity) {
        // A null or finishing activity leaves the panel marked hidden. pause and release both
        // reset this flag to hidden.
        showing = activity != null && !activity.isFinishing();
    }

    public void pause() {
        showing = false;
    }

    public void release() {
        showing = false;
    }
}
