package com.torbedor.iReader.ui.window;

import android.view.View;

import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

/** A grid entry of a menu window was tapped or long-pressed. */
public interface IWindowMenu {
    void onClickItem(MenuItem item, View view);

    void onLongClickItem(MenuItem item, View view);
}
