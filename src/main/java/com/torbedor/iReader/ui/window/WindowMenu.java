/*
 * Builds its grid from mMenus only inside build, so setCol and setMenus must be called before the
 * window is first shown. WindowControl builds a window only once, so later changes to the columns
 * or items do not reach the screen. A tap passes the item to IWindowMenu and then closes the menu.
 * A long tap only passes the item on.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.view.widget.CustomGridLayout;

import java.util.ArrayList;

/** A bottom menu of MenuItems in a grid of mCol columns; a tap tells the listener and closes it. */
public class WindowMenu extends WindowBase {
    /**
     * Number of grid columns, 4 unless setCol sets another value.
     */
    private int mCol = 4;
    private ArrayList<MenuItem> mMenus = new ArrayList<MenuItem>();
    private IWindowMenu mIWindowMenu;

    public WindowMenu(Context context) {
        super(context);
    }

    public void setCol(int col) {
        mCol = col;
    }

    public void setMenus(ArrayList<MenuItem> menus) {
        mMenus = menus;
    }

    public void setIWindowMenu(IWindowMenu listener) {
        mIWindowMenu = listener;
    }

    @Override
    public void build(int status) {
        super.build(status);
        CustomGridLayout grid = new CustomGridLayout(getContext());
        grid.setColumnNumber(mCol);
        for (final MenuItem item : mMenus) {
            TextView view = new TextView(getContext());
            view.setText(item.mName);
            view.setGravity(Gravity.CENTER);
            // The padding is in raw pixels, not dp, so its size on screen depends on the screen's
            // density.
            view.setPadding(0, 36, 0, 36);
            view.setTextColor(getResources().getColor(R.color.local_menu_text));
            // mVISIBLE is passed straight to setVisibility, so it must hold View.VISIBLE,
            // INVISIBLE or GONE.
            view.setVisibility(item.mVISIBLE);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIWindowMenu != null) {
                        mIWindowMenu.onClickItem(item, v);
                    }
                    // The menu closes even when no listener is set.
                    close();
                }
            });
            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mIWindowMenu != null) {
                        mIWindowMenu.onLongClickItem(item, v);
                    }
                    // Returning true consumes the long tap, so no ordinary click follows it.
                    return true;
                }
            });
            grid.addView(view);
        }
        addButtom(grid);
    }
}
