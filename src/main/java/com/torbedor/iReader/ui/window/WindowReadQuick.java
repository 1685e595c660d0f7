/*
 * Builds a three-button bar for moving between search results, with previous, leave and next
 * buttons. Each button has a fixed view id, and setSearchRectListener gives all three one listener
 * that tells them apart by id.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;

/** The bar shown while going through search results: previous, leave, next (ids search_prev, search_quick, search_next). */
public class WindowReadQuick extends WindowBase {

    private final LinearLayout mRow;

    public WindowReadQuick(Context context) {
        super(context);
        mRow = ReaderWindowViews.row(context);
        addButton(R.id.search_prev, R.string.window_search_prev);
        addButton(R.id.search_quick, R.string.window_search_quit);
        addButton(R.id.search_next, R.string.window_search_next);
        addButtom(mRow);
    }

    @Override
    public boolean isNeedShadow() {
        // The window is drawn without the base window's shadow.
        return false;
    }

    private void addButton(int id, int textRes) {
        TextView button = ReaderWindowViews.button(getContext(), textRes, null, null);
        // The id is how a shared listener tells the buttons apart, because they carry no tag.
        button.setId(id);
        mRow.addView(button);
    }

    public void setSearchRectListener(View.OnClickListener listener) {
        // Must be called after the constructor's buttons exist; it covers every child of the row.
        for (int i = 0; i < mRow.getChildCount(); i++) {
            mRow.getChildAt(i).setOnClickListener(listener);
        }
    }
}
