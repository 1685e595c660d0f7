package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Dialog;

public class AlertDialogController {

    protected Dialog mDialog;

    /** Shows the dialog, which this controller then reports on. */
    public void show(Dialog dialog) {
        mDialog = dialog;
        dialog.show();
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}
