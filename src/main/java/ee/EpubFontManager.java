/*
 * Passes the listener and close calls on to PopWindowManager and the font switch on to
 * GlobalObserver, and holds no state of its own; setCallback and handleWindowEvent are aliases of
 * setListener and dispatch.
 */
package ee;

import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;

import popwindow.PopWindowManager;
import web.EpubFontListener;

/**
 * The bridge between the reader and the pages of its popup web windows (PopWindowManager keeps
 * the windows): who hears the pages' native calls, closing a window by its key, and the switch of
 * EPUB text to the system font.
 */
public class EpubFontManager {
    private static final EpubFontManager sInstance = new EpubFontManager();

    public static EpubFontManager getInstance() {
        return sInstance;
    }

    /** who hears the pages' native calls (null: no one) */
    public void setListener(EpubFontListener listener) {
        PopWindowManager.getInstance().setListener(listener);
    }

    /**
     * Alias of setListener; both routes end in the same PopWindowManager call.
     */
    public void setCallback(EpubFontListener listener) {
        setListener(listener);
    }

    /** closes the popup window registered under key */
    public void dispatch(int key, CommonWindow window) {
        PopWindowManager.getInstance().close(key, window);
    }

    public void handleWindowEvent(int key, CommonWindow window) {
        dispatch(key, window);
    }

    /** EPUB text switched to (true) or from the system font: the open readers lay out again */
    public void update(boolean useSystemFont) {
        GlobalObserver.getInstance().notifyEpubFontSwitch(useSystemFont);
    }
}
