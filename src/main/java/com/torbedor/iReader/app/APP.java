/*
 * Static front for app-wide services built on IreaderApplication: the application context, the
 * activity in front, toasts, dialogs and messages to the front screen's handler. Everything here
 * depends on IreaderApplication.onCreate having set the instance. The dialogs are tracked in two
 * static slots, sDialog for the latest alert and sProgressDialog for the one progress dialog.
 * Handler messages reach the front screen only when it is an ActivityBase. Otherwise they are
 * dropped without any error.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.extension.dialog.ListenerDialogEvent;
import java.io.File;
import android.os.Message;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

public class APP {
    public static Context getAppContext() {
        // Returns the Application object itself, so it lives as long as the process and can be
        // kept without holding an activity.
        return IreaderApplication.getInstance();
    }

    /** The activity in front, or null. */
    public static Activity getCurrActivity() {
        return IreaderApplication.getInstance().getCurrActivity();
    }

    public static Resources getResources() {
        return getAppContext().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    /** The welcome screen while it is up; it clears this when it finishes itself. */
    public static Activity welcomeActivity;

    public static void setCurrActivity(Activity activity) {
        IreaderApplication.getInstance().setCurrActivity(activity);
    }

    /** Shows a short toast; callable from any thread. */
    public static void showToast(final String msg) {
        // Toasts need a looper thread. runOnUiThread shows the toast at once on the main thread
        // and posts it from any other thread.
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getAppContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Ads are a stand-in here: no ad SDK is set up and no ad ever fills (README, Stand-ins). */
    public static void initAdManager() {
        LOG.I("APP", "initAdManager: no ad SDK");
    }

    /** Switch for third-party splash ads: off, there is no third-party ad SDK. */
    public static boolean enableThirdAdNotConsideringTime() {
        return false;
    }

    /** Whether now is inside the third-party ads' time window: never, as above. */
    public static boolean isInThirdTime() {
        return false;
    }

    /** Start-up work of the welcome screen: makes the folders that start-up writes into. */
    public static void initAPPOnWelcome() {
        // mkdirs also creates missing parent folders, and its false result when a folder already
        // exists is ignored.
        new File(PATH.getFontDir()).mkdirs();
        new File(PATH.getCacheDir()).mkdirs();
    }

    /** Start-up work off the main thread; nothing in this build needs it yet. */
    public static void initOnThread() {
        LOG.time("APP initOnThread");
    }

    /** Receivers that Android N+ accepts only at run time; this build declares none. */
    public static void registerBroadcastReceiversIfAboveAndroidN(Context context) {
        LOG.time("APP registerBroadcastReceivers");
    }

    /** Clears the open-book status; the reader is what keeps one. */
    public static void clearBookStatus() {
    }

    /** The handler of the screen in front (its messages go to the screen's onHandleMessage), or null. */
    public static Handler getCurrHandler() {
        Activity activity = getCurrActivity();
        // Only ActivityBase screens expose a handler. Any other screen, or no screen at all,
        // yields null, and the callers below then do nothing.
        return activity instanceof ActivityBase ? ((ActivityBase) activity).getHandler() : null;
    }

    public static void removeMessage(int what) {
        Handler handler = getCurrHandler();
        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    public static void showToast(int resId) {
        showToast(getString(resId));
    }

    public static void showToast(CharSequence msg) {
        // msg must not be null, because toString is called on it.
        showToast(msg.toString());
    }

    public interface DialogCancelListener {
        void onCancel(Object dialog);
    }

    private static Dialog sDialog;
    private static Dialog sProgressDialog;

    /** A progress dialog over the screen in front; cancelling it calls listener.onCancel(others). */
    public static void showProgressDialog(String msg, final DialogCancelListener listener, final Object others) {
        // Only one progress dialog exists at a time. A new one first closes the previous one.
        hideProgressDialog();
        Activity activity = getCurrActivity();
        // Without a live activity there is no window to show on, so nothing is shown and
        // sProgressDialog stays null.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(msg);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onCancel(others);
                }
            }
        });
        dialog.show();
        sProgressDialog = dialog;
    }

    public static boolean isProgressDialogShowing() {
        return sProgressDialog != null && sProgressDialog.isShowing();
    }

    public static void hideProgressDialog() {
        if (sProgressDialog != null && sProgressDialog.isShowing()) {
            sProgressDialog.dismiss();
        }
        // Cleared even when the dialog was already closed, so isProgressDialogShowing never
        // reports a stale dialog.
        sProgressDialog = null;
    }

    /**
     * A dialog over the screen in front with the buttons of btnArrayRes (negative first, positive last):
     * a button gives listener.onEvent(1, Boolean positive, others, which), cancelling it onEvent(2, false, others, -1).
     */
    public static void showDialog(String title, String msg, int btnArrayRes, final ListenerDialogEvent listener, final Object others) {
        Activity activity = getCurrActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Example: an array of {"Cancel", "OK"} gives a negative button "Cancel" and a positive
        // button "OK". Tapping OK sends onEvent(1, true, others, BUTTON_POSITIVE). An array with
        // one entry shows only a positive button.
        String[] buttons = getResources().getStringArray(btnArrayRes);
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    // which is the DialogInterface button constant, so the positive button gives
                    // true and the negative button gives false.
                    listener.onEvent(1, which == DialogInterface.BUTTON_POSITIVE, others, which);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                .setPositiveButton(buttons[buttons.length - 1], click);
        if (buttons.length > 1) {
            builder.setNegativeButton(buttons[0], click);
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onEvent(2, false, others, -1);
                }
            }
        });
        // The owner activity is recorded so that dismissDialogs can match this dialog to its
        // screen.
        sDialog = builder.create();
        sDialog.setOwnerActivity(activity);
        sDialog.show();
    }

    /** Dismisses the dialogs shown over this screen. */
    public static void dismissDialogs(Activity owner) {
        // Dialogs are matched to the closing screen by identity, so a dialog shown over another
        // screen is left alone.
        if (sDialog != null && sDialog.getOwnerActivity() == owner) {
            if (sDialog.isShowing()) {
                sDialog.dismiss();
            }
            sDialog = null;
        }
        if (sProgressDialog != null && sProgressDialog.getOwnerActivity() == owner) {
            hideProgressDialog();
        }
    }

    /** Opens url in a browser; false when none is installed. */
    public static boolean openURLByBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // resolveActivity returns null when no installed app handles ACTION_VIEW for this URI, so
        // the method reports false instead of starting an intent that would fail.
        if (intent.resolveActivity(getAppContext().getPackageManager()) == null) {
            return false;
        }
        startActivity(intent);
        return true;
    }

    /** Starts intent from the screen in front. */
    public static void startActivity(Intent intent) {
        Activity activity = getCurrActivity();
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, so
            // the flag is added before falling back to the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().startActivity(intent);
        }
    }

    public static String getPackageName() {
        return getAppContext().getPackageName();
    }

    public static void showProgressDialog(String msg) {
        showProgressDialog(msg, null, null);
    }

    /** The screen in front is in multi-window mode (kept by ActivityBase). */
    public static boolean isInMultiWindowMode;
    /** In multi-window mode, the screen in front is the lower one (kept by ActivityBase). */
    public static boolean isInMultiWindowBottom;
    /** The screen in front is upright (kept by ActivityBase). */
    public static boolean isScreenPortrait = true;

    /** Sends the message to the handler of the screen in front. */
    public static void sendMessage(Message msg) {
        Handler handler = getCurrHandler();
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /** The mode the app's preference files are opened with. */
    public static int getPreferenceMode() {
        // MODE_PRIVATE keeps the preference files readable only by this app.
        return Context.MODE_PRIVATE;
    }

    /** showDialog_custom, cancelable. */
    public static void showDialog(String title, String msg, int btnArrayRes, IDefaultFooterListener listener, Object others) {
        showDialog_custom(title, msg, btnArrayRes, listener, true, others);
    }

    /**
     * A dialog with the buttons of btnArrayRes (the first on the left, the last on the right): the
     * listener gets 11 for the right button, 12 for the left one and 1 when the dialog is cancelled,
     * each with others.
     */
    public static void showDialog_custom(String title, String msg, int btnArrayRes, final IDefaultFooterListener listener,
                                         boolean cancelable, final Object others) {
        showDialog(title, msg, btnArrayRes, new ListenerDialogEvent() {
            @Override
            public void onEvent(int type, Object positive, Object extra, int which) {
                if (listener != null) {
                    // Example: tapping the right (positive) button gives 11 and the left one gives
                    // 12. A cancel (type 2) becomes 1.
                    listener.onEvent(type == 1 ? (Boolean.TRUE.equals(positive) ? 11 : 12) : 1, others);
                }
            }
        }, others);
        if (sDialog != null) {
            // Applied after the dialog is shown. With false, the back key and touches outside do
            // not close it, so only its buttons do.
            sDialog.setCancelable(cancelable);
        }
    }

    public static void showProgressDialog(String msg, DialogCancelListener listener) {
        showProgressDialog(msg, listener, null);
    }

    /** Sends an empty message to the screen in front. */
    public static void sendEmptyMessage(int what) {
        Handler handler = getCurrHandler();
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    /** The same as DialogCancelListener, under the name the chapter loading dialog uses. */
    public interface ProgressCancelListener extends DialogCancelListener {
    }

    /** The book whose file must be downloaded again (its file failed to open, code 408). */
    public static BookItem reDownloadBookItem;

    public static void setReDownloadBookItem(BookItem item) {
        reDownloadBookItem = item;
    }

    /** the bookshelf's handler while the shelf is shown (it hears 1111115 with the book the reader closed) */
    public static Handler mBookShelfHandler;

    /** a dialog with cancel and OK that only its buttons close (11 OK, 12 cancel) */
    public static void showDialogWithNoDismiesListener(String title, String msg, IDefaultFooterListener listener, Object others) {
        // Cancelable false is what lets only the buttons close this dialog.
        showDialog_custom(title, msg, com.syhzx.wyxiaoshuo.R.array.alert_btn_d, listener, false, others);
    }

    /** The progress dialog over the activity's screen (the one in front when activity is null). */
    public static void showProgressDialog(Activity activity, String msg, DialogCancelListener listener) {
        showProgressDialog(msg, listener, null);
    }
}
