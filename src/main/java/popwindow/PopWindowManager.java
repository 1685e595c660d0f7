/*
 * A process-wide singleton that keeps at most one CommonWindow per int key, plus one
 * EpubFontListener. register shows a window and closes any other window that held the same key.
 * close forgets the key only if it still maps to that window. onJsCallback forwards page calls to
 * whichever listener is set.
 */
package popwindow;

import android.util.SparseArray;

import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;

import web.EpubFontListener;

/** The popup web windows that are open, by key; pages in them call native code through the listener. */
public class PopWindowManager {
    private static final PopWindowManager sInstance = new PopWindowManager();
    private final SparseArray<CommonWindow> windows = new SparseArray<>();
    private EpubFontListener listener;

    public static PopWindowManager getInstance() {
        return sInstance;
    }

    /** Opens the window under key, closing the one it replaces. */
    public void register(int key, CommonWindow window) {
        CommonWindow old = windows.get(key);
        // Registering the same window again only shows it again; a window is never closed by its
        // own re-registration.
        if (old != null && old != window) {
            old.close();
        }
        windows.put(key, window);
        window.show();
    }

    public void close(int key, CommonWindow window) {
        // A window that has already been replaced leaves the newer entry in place, but it is still
        // closed below.
        if (window != null && windows.get(key) == window) {
            windows.remove(key);
        }
        if (window != null) {
            window.close();
        }
    }

    public void setListener(EpubFontListener listener) {
        this.listener = listener;
    }

    /** A page called native code with a JSON argument. */
    public void onJsCallback(String json) {
        // Without a listener, calls from pages are dropped.
        if (listener != null) {
            listener.onJsCallback(json);
        }
    }
}
