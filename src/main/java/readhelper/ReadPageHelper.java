/*
 * An immutable bundle of the reading page's activity, book view, highlighter, layout engine and
 * book context. Helpers can receive this one object instead of five.
 */
package readhelper;

import android.app.Activity;
import android.view.View;

import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;

import app.reader.chapter.BookContext;

/** What the reading page is made of, kept together once a book is open. */
public class ReadPageHelper {
    public final Activity activity;
    public final View bookView;
    public final HighLighter highLighter;
    public final LayoutCore layoutCore;
    public final BookContext book;

    /**
     * No argument is checked for null. Each field holds exactly what the caller passed and cannot
     * be reassigned.
     */
    public ReadPageHelper(Activity activity, View bookView, HighLighter highLighter, LayoutCore layoutCore,
                          BookContext book) {
        this.activity = activity;
        this.bookView = bookView;
        this.highLighter = highLighter;
        this.layoutCore = layoutCore;
        this.book = book;
    }
}
