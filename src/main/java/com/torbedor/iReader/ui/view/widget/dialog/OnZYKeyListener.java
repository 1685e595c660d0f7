package com.torbedor.iReader.ui.view.widget.dialog;

import android.view.KeyEvent;

/** A key reached the dialog; true when it was used. */
public interface OnZYKeyListener {
    boolean onKeyCallback(ZYDialog dialog, int keyCode, KeyEvent event);
}
