/*
 * Registers a CommonWindow under key 4 in PopWindowManager and then has EpubFontManager dispatch
 * key 4 with that window. The window's state listener records every state change, and only the
 * last recorded state must be 4. Robolectric supplies a real Activity to host the window.
 */
package ee;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import popwindow.PopWindowManager;
import web.WindowStateListener;

/** The reader's bridge to its popup pages: a page closes its window. */
@RunWith(RobolectricTestRunner.class)
public class EpubFontManagerTest {

    @Test
    public void dispatch_closesTheWindowOfTheKey() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonWindow window = new CommonWindow(activity);
        // A final list, because the anonymous listener can only capture effectively final locals,
        // and it may receive several states before the last.
        final List<Integer> states = new ArrayList<>();
        window.setAnimationListener(new WindowStateListener() {
            @Override
            public void onWindowStateChanged(int state) {
                states.add(state);
            }
        });
        // Registered before dispatch so the key is already known when dispatch runs.
        PopWindowManager.getInstance().register(4, window);
        EpubFontManager.getInstance().dispatch(4, window);
        // Only the last state is checked, and any earlier ones are ignored.
        assertEquals(Integer.valueOf(4), states.get(states.size() - 1));
    }
}
