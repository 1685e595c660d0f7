package com.torbedor.iReader.ui.extension.pop.item;

import android.view.View;

/** An entry of a menu grid: its action id, label, icon and visibility. */
public class MenuItem {
    public int mId;
    public String mName;
    public int mImageId;
    public int mVISIBLE = View.VISIBLE;

    public MenuItem(String name, int imageId, int id) {
        mName = name;
        mImageId = imageId;
        mId = id;
    }
}
