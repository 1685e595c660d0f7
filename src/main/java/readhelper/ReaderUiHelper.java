/*
 * Holds a text view assigned from outside and asks it to redraw on refresh.
 */
package readhelper;

import android.widget.TextView;

/** Keeps the reader's catalog action text in step with the book (re-enabled on resume). */
public class ReaderUiHelper {
    public TextView textView;

    /** Shows the view again after the book changed (for example after a purchase). */
    public void refresh() {
        // textView is public and may still be unset. invalidate only schedules a redraw and
        // changes no text.
        if (textView != null) {
            textView.invalidate();
        }
    }
}
