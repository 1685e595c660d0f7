package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The reader's book container, which would also hold an ad inserted between pages (none fill here). */
public class InsertPageAdContainerFrameLayout extends FrameLayout {
    public Fragment fragment;

    public InsertPageAdContainerFrameLayout(Context context) {
        super(context);
    }

    public InsertPageAdContainerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
