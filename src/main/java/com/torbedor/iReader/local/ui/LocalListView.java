/*
 * A ListView for the local file screens that carries a sort type; setSortType only stores the
 * number, and nothing in this view reads it.
 */
package com.torbedor.iReader.local.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list of the local file screens; it keeps the order it is shown in. */
public class LocalListView extends ListView {
    public int mSortType;

    public LocalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSortType(int sortType) {
        mSortType = sortType;
    }
}
