package com.torbedor.iReader.app.ui;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;

public class IMenu {

    /** Status-bar and bottom-bar heights in pixels, measured once by the welcome screen. */
    public static int MENU_HEAD_HEI;
    public static int MENU_FOOT_HEI;

    /** The local file list's sort menu: 1 by name, 2 by time, 3 by size. */
    public static ArrayList<MenuItem> initLoaclMenu() {
        ArrayList<MenuItem> list = new ArrayList<MenuItem>();
        list.add(new MenuItem(APP.getString(R.string.local_sort_name), 0, 1));
        list.add(new MenuItem(APP.getString(R.string.local_sort_time), 0, 2));
        list.add(new MenuItem(APP.getString(R.string.local_sort_size), 0, 3));
        return list;
    }
}
