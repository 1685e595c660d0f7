/*
 * Adds up the measured heights of an adapter's first rows as a ListView would show them, so a
 * caller can size the list to its content.
 */
package od;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/** Sizes a list to its content. */
public class ListLayoutUtil {

    /** The height of the first maxRows items laid out at the given width, with the dividers between them. */
    public static int measureListHeight(ListView listView, ListAdapter adapter, int maxRows, int width) {
        // Never more rows than the adapter has, so maxRows of 0 or less gives a height of 0.
        int rows = Math.min(maxRows, adapter.getCount());
        // An exact width with an unbounded height lets each row report its full natural height at
        // that width.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < rows; i++) {
            // A null convertView makes the adapter build a new view for every row.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, heightSpec);
            height += item.getMeasuredHeight();
        }
        if (rows > 1) {
            // n rows have n - 1 dividers, so three rows of 40 px with 2 px dividers give 124.
            height += listView.getDividerHeight() * (rows - 1);
        }
        return height;
    }
}
