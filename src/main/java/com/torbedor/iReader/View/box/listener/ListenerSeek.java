/*
 * Gets a Line_SeekBar's value together with its raw SeekBar progress. progress is value minus the
 * bar's min, so the two differ whenever min is not 0.
 */
package com.torbedor.iReader.View.box.listener;

import android.view.View;

/** Seek bar callbacks: onSeek when the value is set (drag released or step taken), adjust while dragging. */
public interface ListenerSeek {
    void onSeek(View view, int value, int progress);

    void adjust(View view, int value, int progress);
}
