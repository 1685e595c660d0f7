/*
 * Callback contract for a clicked font-window preset and its group index.
 */
package xd;

import vb.ThemeEntry;

/** A preset of the font window was clicked: index 1 = a background, 2 = a style. */
public interface StyleItemListener {
    void onStyleItemClick(ThemeEntry entry, int index);
}
