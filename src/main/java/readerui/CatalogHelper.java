/*
 * A BookMarkHelper panel whose text content is wrapped in a ScrollView, so long note text scrolls
 * inside the panel.
 */
package readerui;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import app.reader.chapter.BookContext;
import reader.BookMarkHelper;

/** The panel with the text the engine hands for a tapped selection (a note of the book): it scrolls when long. */
public class CatalogHelper extends BookMarkHelper {

    public CatalogHelper(Activity activity, FrameLayout root, BookContext book) {
        super(activity, root, book);
    }

    @Override
    protected View createContentView(String text) {
        ScrollView scroll = new ScrollView(mActivity);
        scroll.addView(super.createContentView(text));
        return scroll;
    }
}
