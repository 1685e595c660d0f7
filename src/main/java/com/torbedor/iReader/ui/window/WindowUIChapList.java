/*
 * Shows one of three catalogue lists in a single ListView, swapping the adapter when a tab is
 * tapped. The static fields outlive each window so the next one opens on the same tab and, for
 * bookmarks and notes, at the same scroll place; the chapter list instead always scrolls to the
 * current chapter. Item taps and long taps are handed to the CatalogItemListener with the item,
 * the adapter and the position.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;

import catalog.BookmarkDataSet;
import catalog.CatalogDataSet;
import catalog.CatalogItemListener;
import catalog.ChapterDataSet;
import catalog.NoteDataSet;

/**
 * The catalogue window: tabs for the chapters, the bookmarks and the notes of the book. The tab
 * last shown and the scroll place of the bookmark and note lists are kept for the next opening
 * (a newly opened book starts again from the chapters).
 */
public class WindowUIChapList extends WindowBase {
    public static final int CHAPTER_INDEX = 0;
    public static final int BOOKMARK_INDEX = 1;
    public static final int NOTES_INDEX = 2;

    /**
     * Static so the choice survives closing the window; it also tells keepScroll which list is on
     * screen.
     */
    public static int gTabIndex = CHAPTER_INDEX;
    /**
     * First visible position of the bookmark list and, below, that row's top pixel offset, as read
     * by keepScroll.
     */
    public static int gMarkLastIndex;
    public static int gMarkLastOffset;
    public static int gNotesLastIndex;
    public static int gNotesLastOffset;

    private final ListView mList;
    private final TextView[] mTabs = new TextView[3];
    /**
     * Indexed by the tab constants: chapters, bookmarks, notes, in the constructor's order.
     */
    private final CatalogDataSet<?>[] mDataSets;
    private final TextView mEmpty;

    public WindowUIChapList(Context context, ChapterDataSet chapters, BookmarkDataSet marks, NoteDataSet notes,
                            final CatalogItemListener listener, int listHeight) {
        super(context);
        mDataSets = new CatalogDataSet<?>[]{chapters, marks, notes};
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = ReaderWindowViews.row(context);
        int[] names = {R.string.window_catalog_chapters, R.string.window_catalog_bookmarks, R.string.window_catalog_notes};
        for (int i = 0; i < names.length; i++) {
            final int tab = i;
            // Each tab button is tagged with its index and switches the list directly.
            mTabs[i] = ReaderWindowViews.button(context, names[i], i, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(tab);
                }
            });
            tabs.addView(mTabs[i]);
        }
        body.addView(tabs);
        mEmpty = ReaderWindowViews.label(context, R.string.window_catalog_empty);
        body.addView(mEmpty);
        mList = new ListView(context);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saves the place before the listener acts on the item.
                keepScroll();
                if (listener != null) {
                    listener.onItemClick(parent.getAdapter().getItem(position), parent.getAdapter(), position);
                }
            }
        });
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemLongClick(parent.getAdapter().getItem(position), parent.getAdapter(), position);
                }
                // Returns true even without a listener, so a long tap is never also taken as a
                // tap.
                return true;
            }
        });
        // The list gets the caller's height; setListHeight changes it later.
        body.addView(mList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listHeight));
        addButtom(body);
        // Opens on the tab kept from the last window; a fresh process starts on chapters.
        showTab(gTabIndex);
    }

    private void showTab(int tab) {
        // Must run before gTabIndex changes so the place is stored under the tab being left.
        keepScroll();
        gTabIndex = tab;
        for (int i = 0; i < mTabs.length; i++) {
            ReaderWindowViews.select(mTabs[i], i == tab);
        }
        mList.setAdapter(mDataSets[tab]);
        // The empty notice and the list share the body; the notice shows only while the current
        // data set has no items.
        mEmpty.setVisibility(mDataSets[tab].isEmpty() ? VISIBLE : GONE);
        if (tab == CHAPTER_INDEX) {
            // The cast holds because index 0 is always the ChapterDataSet.
            mList.setSelection(((ChapterDataSet) mDataSets[tab]).getCurrentPosition());
        } else if (tab == BOOKMARK_INDEX) {
            // Example: kept index 12 and offset -30 put row 12 at the top with 30 pixels of it
            // scrolled under the edge.
            mList.setSelectionFromTop(gMarkLastIndex, gMarkLastOffset);
        } else {
            mList.setSelectionFromTop(gNotesLastIndex, gNotesLastOffset);
        }
    }

    /** Keeps where the bookmark or note list is scrolled to. */
    private void keepScroll() {
        View first = mList.getChildAt(0);
        // Top of the first visible row, 0 or negative when it is partly scrolled off; 0 when the
        // list shows no rows.
        int offset = first == null ? 0 : first.getTop();
        // The chapter tab stores nothing.
        if (gTabIndex == BOOKMARK_INDEX) {
            gMarkLastIndex = mList.getFirstVisiblePosition();
            gMarkLastOffset = offset;
        } else if (gTabIndex == NOTES_INDEX) {
            gNotesLastIndex = mList.getFirstVisiblePosition();
            gNotesLastOffset = offset;
        }
    }

    public void setListHeight(int height) {
        // Edits the params the list got when it was added, then asks for a new layout so the
        // height takes effect.
        mList.getLayoutParams().height = height;
        mList.requestLayout();
    }
}
