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

    protected IDefaultFooterListener mListener;

    /** The listener hears 11 for the positive button, 12 for the negative one or a cancel. */
    public void setListenerResult(IDefaultFooterListener listener) {
        mListener = listener;
    }

    /** A dialog with msg, title and the two buttons (an empty text hides its button). */
    public void showDialog(android.app.Activity activity, String msg, String title, String negative, String positive,
                           boolean cancelable, boolean cancelOnTouchOutside) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        android.content.DialogInterface.OnClickListener click = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface d, int which) {
                notifyResult(which == android.content.DialogInterface.BUTTON_POSITIVE ? 11 : 12);
            }
        };
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity).setMessage(msg)
                .setCancelable(cancelable);
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        if (negative != null && negative.length() > 0) {
            builder.setNegativeButton(negative, click);
        }
        if (positive != null && positive.length() > 0) {
            builder.setPositiveButton(positive, click);
        }
        builder.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface d) {
                notifyResult(12);
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        show(dialog);
    }

    private void notifyResult(int eventType) {
        if (mListener != null) {
            mListener.onEvent(eventType, null);
        }
    }

    /** Lays the shown dialog out again (after the screen turned). */
    public void requestView() {
        if (isShowing() && mDialog.getWindow() != null) {
            mDialog.getWindow().getDecorView().requestLayout();
        }
    }
}
