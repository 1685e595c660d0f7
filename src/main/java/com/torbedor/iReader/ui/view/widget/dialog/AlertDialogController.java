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
        show(new android.app.AlertDialog.Builder(activity).setMessage(msg), title, negative, null, positive, 12,
                cancelable, cancelOnTouchOutside);
    }

    /**
     * A dialog with msg, title and up to three buttons (an empty text hides its button): the
     * listener hears 12 for the left one, 13 for the centre one, 11 for the right one, 1 for a cancel.
     */
    public void showDialog(android.app.Activity activity, String msg, String title, String left, String center,
                           String right, boolean cancelable, boolean cancelOnTouchOutside) {
        android.widget.TextView view = new android.widget.TextView(activity);
        view.setText(msg);
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, 0);
        showDialogSingle(activity, view, title, left, center, right, cancelOnTouchOutside, cancelable);
    }

    /**
     * A dialog showing the view under the title, with up to three buttons (an empty text hides its
     * button): the listener hears 11 for ok, 12 for cancel, 13 for the middle one, 1 when the
     * dialog is cancelled.
     */
    public void showDialogSingle(android.app.Activity activity, android.view.View view, String title, String cancel,
                                 String mid, String ok, boolean cancelOnTouchOutside, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        show(new android.app.AlertDialog.Builder(activity).setView(view), title, cancel, mid, ok, 1, cancelable,
                cancelOnTouchOutside);
    }

    /** Adds the title and buttons (an empty text hides its button) and shows the dialog; a cancel reports cancelEvent. */
    private void show(android.app.AlertDialog.Builder builder, String title, String cancel, String mid, String ok,
                      final int cancelEvent, boolean cancelable, boolean cancelOnTouchOutside) {
        android.content.DialogInterface.OnClickListener click = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface d, int which) {
                notifyResult(which == android.content.DialogInterface.BUTTON_POSITIVE ? 11
                        : which == android.content.DialogInterface.BUTTON_NEUTRAL ? 13 : 12);
            }
        };
        builder.setCancelable(cancelable);
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        if (cancel != null && cancel.length() > 0) {
            builder.setNegativeButton(cancel, click);
        }
        if (mid != null && mid.length() > 0) {
            builder.setNeutralButton(mid, click);
        }
        if (ok != null && ok.length() > 0) {
            builder.setPositiveButton(ok, click);
        }
        builder.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface d) {
                notifyResult(cancelEvent);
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
