package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.torbedor.iReader.app.APP;

/** One progress dialog per screen: showing it again changes its text and its dismiss listener. */
public class ProgressDialogHelper {
    private final Activity mActivity;
    private ProgressDialog mDialog;

    public ProgressDialogHelper(Activity activity) {
        mActivity = activity;
    }

    public void showDialog(String message, DialogInterface.OnDismissListener listener) {
        if (mActivity.isFinishing()) {
            return;
        }
        if (mDialog == null) {
            mDialog = new ProgressDialog(mActivity);
            mDialog.setCanceledOnTouchOutside(false);
        }
        mDialog.setMessage(message);
        mDialog.setOnDismissListener(listener);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /** Cancel of a progress dialog; the dialog is already gone, so the base does nothing more. */
    public static class CancelListener implements APP.DialogCancelListener {
        @Override
        public void onCancel(Object tag) {
        }
    }
}
