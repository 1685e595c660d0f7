/*
 * Tracks the windows shown over one activity's content view, keyed by id in a LinkedHashMap whose
 * order is the order in which they were last shown. show replaces any other window under the same
 * id, builds the new one only the first time, adds it to android.R.id.content and starts its enter
 * animation. Windows take themselves off the screen when they close, so close does not remove
 * entries. Instead, getWindow drops an entry lazily once its window has no parent, and every query
 * goes through getWindow. The back key closes the most recently shown live window.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Shows the windows of one activity over its content, one per id: show builds a window once,
 * gives it the id, adds it over the screen and runs its enter animation; dissmiss runs its close
 * (animated or not), after which the window is gone from the screen.
 */
public class WindowControl {

    public static final int ID_MENU = 900000000;
    public static final int ID_TWS_MENU = 900000004;

    private final Activity mActivity;
    /**
     * Insertion order matters. show removes and re-puts an id so it moves to the end, and
     * dispathKey reads the last entry as the top window.
     */
    private final LinkedHashMap<Integer, AbsWindow> mWindows = new LinkedHashMap<>();

    public WindowControl(Activity activity) {
        mActivity = activity;
    }

    public void show(int id, AbsWindow window) {
        AbsWindow old = getWindow(id);
        // The old window is removed at once, without animation, so two windows never share one id
        // on screen.
        if (old != null && old != window) {
            old.closeWithoutAnimation();
        }
        window.setId(id);
        // mBuilt guards build, so a window shown again keeps the views it already built and is not
        // filled twice. WindowMenu, for example, adds its grid in build.
        if (!window.mBuilt) {
            window.build(id);
            window.mBuilt = true;
        }
        // A window that is still attached, such as one shown again while it is up, is not added a
        // second time. Adding a view that already has a parent would throw.
        if (window.getParent() == null) {
            ViewGroup root = (ViewGroup) mActivity.findViewById(android.R.id.content);
            root.addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mWindows.remove(id);
        mWindows.put(id, window);
        // The enter animation runs on every call, including when the window was already on screen.
        window.onEnterAnimation();
        if (window.mListenerWindowStatus != null) {
            window.mListenerWindowStatus.onOpened(id);
        }
    }

    public void dissmiss(int id) {
        AbsWindow window = getWindow(id);
        if (window != null) {
            window.close();
        }
    }

    /** The window shown under this id, or null once it has left the screen. */
    public AbsWindow getWindow(int id) {
        // A window with no parent has finished closing. Its stale entry is removed here so later
        // queries see null.
        AbsWindow window = mWindows.get(id);
        if (window != null && window.getParent() == null) {
            mWindows.remove(id);
            return null;
        }
        return window;
    }

    public boolean isShowing(int id) {
        return getWindow(id) != null;
    }

    public boolean hasShowWindow() {
        // Iterates over a copy because isShowing can remove entries from mWindows during the loop.
        for (Integer id : new ArrayList<>(mWindows.keySet())) {
            if (isShowing(id)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasShowMenu() {
        return isShowing(ID_MENU);
    }

    public boolean hasShowTwsMenu() {
        return isShowing(ID_TWS_MENU);
    }

    public AbsWindow getMenuWindows() {
        return getWindow(ID_MENU);
    }

    /** No window is up, so the menu may open. */
    public boolean canOpenMenu() {
        return !hasShowWindow();
    }

    /** The menu is up and not in the middle of an animation. */
    public boolean canCloseMenu() {
        AbsWindow menu = getMenuWindows();
        return menu != null && !menu.animing;
    }

    public boolean canShowMenu() {
        return !hasShowMenu();
    }

    /** Back closes the window shown last; returns whether the key was used. */
    public boolean dispathKey(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        AbsWindow top = null;
        // Walks the whole map. The last live entry found is the window shown most recently.
        for (Integer id : new ArrayList<>(mWindows.keySet())) {
            AbsWindow window = getWindow(id);
            if (window != null) {
                top = window;
            }
        }
        if (top == null) {
            return false;
        }
        // Only the down event closes the window. Any other action is still reported as used while
        // a window is up.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            top.close();
        }
        return true;
    }

    /** Removes every window at once. */
    public void clear() {
        // Copies the values first because closing may change the map. The map is then emptied,
        // including entries for windows already gone.
        for (AbsWindow window : new ArrayList<>(mWindows.values())) {
            window.closeWithoutAnimation();
        }
        mWindows.clear();
    }

    /** The split screen changed: every window shown is laid out again (immersive: under the bars). */
    public void resetByMultiWindow(boolean immersive) {
        for (AbsWindow window : new ArrayList<>(mWindows.values())) {
            // Every tracked entry gets the flag, even one whose window has already left the
            // screen, because entries are not filtered through getWindow here.
            window.isImmersive = immersive;
            window.requestLayout();
        }
    }

    /** The split screen was entered or left: the windows shown take the new size. */
    public void onMultiWindowModeChanged(boolean inMultiWindow) {
        for (AbsWindow window : new ArrayList<>(mWindows.values())) {
            window.requestLayout();
        }
    }
}
