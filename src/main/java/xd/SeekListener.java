/*
 * Callback contract for the progress bar, carrying the view and its value.
 */
package xd;

import android.view.View;

/** The read menu's progress bar was set: a page number, or a percent times 10000. */
public interface SeekListener {
    void onSeek(View view, float progress);
}
