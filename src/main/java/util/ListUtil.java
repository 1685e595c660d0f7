/*
 * Measures a list's height up front by building and measuring every adapter item at a given width.
 */
package util;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes of list views measured before they are laid out.
 */
public class ListUtil {

    /**
     * The height the list needs to show its items at the given width, each item measured with its
     * text lines capped at maxLines (0 = uncapped), dividers included.
     */
    public static int measure(ListView listView, ListAdapter adapter, int maxLines, int width) {
        if (adapter == null) {
            return 0;
        }
        // The width is an upper bound, with negative input clamped to zero; the height is
        // unspecified, so each item takes its natural height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // No recycled view is offered, so the adapter builds each item anew.
            View item = adapter.getView(i, null, listView);
            // Only an item that is itself a TextView is capped; text views nested inside a layout
            // are not.
            if (maxLines > 0 && item instanceof android.widget.TextView) {
                ((android.widget.TextView) item).setMaxLines(maxLines);
            }
            item.measure(widthSpec, heightSpec);
            height += item.getMeasuredHeight();
        }
        // Dividers sit only between items: 3 items of 40 px with a 2 px divider give 120 + 2 * 2 =
        // 124.
        if (count > 1 && listView != null) {
            height += listView.getDividerHeight() * (count - 1);
        }
        return height;
    }
}
