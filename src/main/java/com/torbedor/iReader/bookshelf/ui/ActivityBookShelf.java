/*
 * Marks the shelf as running between onCreate and onDestroy. Each time its window gains focus, it
 * fires an EventBus group so that the waiting work runs.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.os.Bundle;

import com.torbedor.iReader.app.ui.ActivityBase;

import i7.EventBus;

/** The bookshelf, the screen after the welcome screen. It shows its title only. */
public class ActivityBookShelf extends ActivityBase {

    /** True from the shelf's creation to its destruction. */
    public static boolean isRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static, so it is shared by every instance of the shelf.
        isRunning = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fires on every focus gain, not only the first, e.g. again after a dialog over the shelf
        // closes.
        if (hasFocus) {
            // Work the welcome screen put off until the shelf shows.
            EventBus.getInstance().fire("group_id_activitybookshelf_onwindowfocuschanged");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;
    }
}
