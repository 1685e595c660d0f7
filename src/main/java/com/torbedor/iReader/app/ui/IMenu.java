/*
 * Builds the menu item lists for the local file list and the reader menu and holds two bar
 * heights. Each item has a localized title, an icon resource (0 for none) and a numeric id that
 * the menu's user acts on. Every call builds a new list, so callers may change it freely.
 */
package com.torbedor.iReader.app.ui;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;

public class IMenu {

    /** Status-bar and bottom-bar heights in pixels, measured once by the welcome screen. */
    public static int MENU_HEAD_HEI;
    /**
     * Both stay 0 until something sets them.
     */
    public static int MENU_FOOT_HEI;

    /** The local file list's sort menu: 1 by name, 2 by time, 3 by size. */
    public static ArrayList<MenuItem> initLoaclMenu() {
        ArrayList<MenuItem> list = new ArrayList<MenuItem>();
        list.add(new MenuItem(APP.getString(R.string.local_sort_name), 0, 1));
        list.add(new MenuItem(APP.getString(R.string.local_sort_time), 0, 2));
        list.add(new MenuItem(APP.getString(R.string.local_sort_size), 0, 3));
        return list;
    }

    /** The reader menu's bottom grid: 5 contents, 1 progress, 3 brightness, 7 theme, 9 listen, 6 settings. */
    public static ArrayList<MenuItem> initReadMenu() {
        ArrayList<MenuItem> list = new ArrayList<MenuItem>();
        // The list order is the grid order; the ids are not in that order, so code must match on
        // the id, not the position.
        list.add(new MenuItem(APP.getString(R.string.read_menu_catalog), R.drawable.ic_read_menu_catalog, 5));
        list.add(new MenuItem(APP.getString(R.string.read_menu_progress), R.drawable.ic_read_menu_progress, 1));
        list.add(new MenuItem(APP.getString(R.string.read_menu_bright), R.drawable.ic_read_menu_bright, 3));
        list.add(new MenuItem(APP.getString(R.string.read_menu_theme), R.drawable.ic_read_menu_theme, 7));
        list.add(new MenuItem(APP.getString(R.string.read_menu_listen), R.drawable.ic_read_menu_listen, 9));
        list.add(new MenuItem(APP.getString(R.string.read_menu_setting), R.drawable.ic_read_menu_setting, 6));
        return list;
    }

    /** The reading position is shown as a percent, not by page. */
    public static boolean isSetReadProgPercent() {
        // Reads the config on every call, so a change to the page/percent setting takes effect at
        // once.
        return !ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage;
    }
}
