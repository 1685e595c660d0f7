/*
 * Builds the read menu's "more" popup as a vertical list of text rows; which rows appear depends
 * on the flags passed to show. A tap goes back to the menu bar listener with the item id and the
 * row's position. Each row dismisses the popup before notifying, so the listener acts with the
 * window already gone. mPopup is whichever popup show created last.
 */
package reader;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.WindowControl;

import app.reader.chapter.BookContext;

/**
 * The "more" popup of the read menu's title bar. A tapped item goes to the menu bar's listener
 * as (menu window, item, position, action), the items the listener knows: 21 update notice
 * on/off, 3 add a bookmark, 16 delete the page's bookmark, 2 search, 10 report an error.
 */
public class MenuPopupHelper {
    public static final int ITEM_SEARCH = 2;
    public static final int ITEM_ADD_BOOKMARK = 3;
    public static final int ITEM_REPORT = 10;
    public static final int ITEM_DELETE_BOOKMARK = 16;
    public static final int ITEM_UPDATE_NOTICE = 21;

    private final BookContext mBook;
    private PopupWindow mPopup;

    public MenuPopupHelper(BookContext book) {
        mBook = book;
    }

    /** the catalog's red dot: the bookmarks it has that were not looked at (all of them: none is marked read) */
    public static int countUnread(int bookmarkCount) {
        // Negative counts are clamped to 0, so -1 gives 0 and 5 gives 5.
        return Math.max(bookmarkCount, 0);
    }

    /**
     * Shows the popup under the title bar. canNotify: the book takes update notices (notifyOpen:
     * they are on); hasBookMark: the page has a bookmark; canSearch / canReport: the book can be
     * searched / reported.
     */
    public void show(Activity activity, WindowControl control, final ListenerMenuBar listener, boolean canNotify,
                     boolean notifyOpen, boolean canSearch, boolean canShare, final int action, int width,
                     boolean hasBookMark, boolean canReport, boolean onlineBook, boolean canComment) {
        // Rows are added in a fixed order: notice, bookmark, search, report. Each row's position
        // is its index at the moment it is added, so positions shift when earlier rows are left
        // out.
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xF0333333);
        if (canNotify) {
            // The label names the action a tap will take: with notices on, the row offers to turn
            // them off.
            addItem(activity, list, listener, action, ITEM_UPDATE_NOTICE,
                    notifyOpen ? R.string.menu_more_notice_off : R.string.menu_more_notice_on);
        }
        // The bookmark row is always present and switches between delete and add. Its position is
        // 0 or 1, depending on whether canNotify added a row before it.
        addItem(activity, list, listener, action, hasBookMark ? ITEM_DELETE_BOOKMARK : ITEM_ADD_BOOKMARK,
                hasBookMark ? R.string.menu_more_bookmark_delete : R.string.menu_more_bookmark_add);
        // Search also needs a book context, so a helper built with a null book never offers it.
        if (canSearch && mBook != null) {
            addItem(activity, list, listener, action, ITEM_SEARCH, R.string.menu_more_search);
        }
        // The report row needs both canReport and an online book.
        if (canReport && onlineBook) {
            addItem(activity, list, listener, action, ITEM_REPORT, R.string.menu_more_report);
        }
        // The popup is focusable, as wide as the caller asks and as tall as its list.
        mPopup = new PopupWindow(list, width, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopup.setOutsideTouchable(true);
        // Anchored at the window's top-end corner and pushed down by six times padding_margin_10.
        // For example, a 10 px dimension gives a 60 px offset.
        mPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.END, 0,
                activity.getResources().getDimensionPixelSize(R.dimen.padding_margin_10) * 6);
    }

    private void addItem(Activity activity, LinearLayout list, final ListenerMenuBar listener, final int action,
                         final int item, int label) {
        TextView view = new TextView(activity);
        view.setText(label);
        view.setTextColor(Color.WHITE);
        int pad = activity.getResources().getDimensionPixelSize(R.dimen.padding_margin_10);
        view.setPadding(pad * 2, pad, pad * 2, pad);
        // Captured before addView, so the first row gets 0, the second 1, and so on.
        final int position = list.getChildCount();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before notifying means the popup is gone by the time the listener
                // acts. The window id passed is always WindowControl.ID_MENU.
                mPopup.dismiss();
                listener.onMenuBar(WindowControl.ID_MENU, item, position, action);
            }
        });
        list.addView(view);
    }
}
