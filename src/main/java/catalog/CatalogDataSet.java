/*
 * List adapter base for the catalogue tabs. Subclasses supply each row's text and say whether the
 * row is current. getView turns that into one TextView per row, colored by the current flag.
 */
package catalog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;

import java.util.List;

/** The entries of one tab of the catalogue window, one text row each. */
public abstract class CatalogDataSet<T> extends BaseAdapter {
    /**
     * The list is held by reference, so a caller that refills it and calls notifyDataSetChanged
     * sees the new rows.
     */
    protected final List<T> mItems;

    protected CatalogDataSet(List<T> items) {
        mItems = items;
    }

    protected abstract CharSequence getText(T item);

    /** The entry shown as the current one. */
    protected boolean isCurrent(T item) {
        return false;
    }

    @Override
    public int getCount() {
        // A null list counts as empty here.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is cast straight to TextView, which holds because this adapter only ever
        // creates TextViews.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(parent.getContext());
            // 12 dp turned into pixels: at a density of 2.0 that is 24 px.
            int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            view.setTextSize(15);
        }
        T item = getItem(position);
        view.setText(getText(item));
        // The color is set on every bind, recycled rows included, so a row that was current does
        // not keep its highlight color.
        view.setTextColor(parent.getResources().getColor(isCurrent(item) ? R.color.window_item_current : R.color.window_text));
        return view;
    }
}
