package com.torbedor.iReader.ui.view.widget.dialog;

import android.widget.AdapterView;

/** An item of a list tagged with ZYDialog.setTagOnZYItemClick was tapped. */
public interface OnZYItemClickListener {
    void onItemClick(ZYDialog dialog, AdapterView<?> parent, android.view.View view, int position, long id);
}
