/*
 * Holds the privacy agreement's stored answer and builds its two dialogs through one shared
 * helper. agree and disagree write the "privacy_agreed" flag, while isAgreed asks Account, and
 * shouldShow combines that answer with the "net_warn_disagree_key" flag. Both dialogs go through
 * show, which makes them non-cancelable and reports each button press to the caller's listener
 * with the event code and, for the confirm dialog only, the state of its box.
 */
package t1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/** The privacy agreement: its stored answer and its two dialogs. */
public class AgreementDialogs {

    /** Footer events: 11 confirm, 12 cancel. */
    public static final int EVENT_CONFIRM = 11;
    public static final int EVENT_CANCEL = 12;

    /** 0: the privacy dialog; 1: a confirm dialog with a "don't ask again" box. */
    public static int dialogType = 0;
    /** Set once the user has answered in this run. */
    public static boolean handled;

    public static void agree() {
        SPHelperTemp.getInstance().setBoolean("privacy_agreed", true);
    }

    public static void disagree() {
        SPHelperTemp.getInstance().setBoolean("privacy_agreed", false);
    }

    public static boolean isAgreed() {
        return Account.getInstance().isPrivacyAgreed();
    }

    /** The privacy dialog is due until the user has agreed or has refused once (net_warn_disagree_key). */
    public static boolean shouldShow() {
        // Example: not agreed and the refusal key never written (default false) gives true; once
        // either of them holds, it gives false.
        return !isAgreed() && !SPHelperTemp.getInstance().getBoolean("net_warn_disagree_key", false);
    }

    public static AlertDialogController showPrivacyDialog(Activity activity, String title, String detail, String cancel,
                                                          String confirm, IDefaultFooterListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(detail);
        // No check box is passed, so both events carry null as their extra.
        return show(builder, null, cancel, confirm, listener);
    }

    /** The extra of each event is whether the box (its text is detail) was ticked. */
    public static AlertDialogController showConfirmDialog(Activity activity, String title, String detail, String cancel,
                                                          String confirm, IDefaultFooterListener listener) {
        // The box is the dialog's whole content view, labelled with the detail text; a new
        // CheckBox starts unticked.
        CheckBox box = new CheckBox(activity);
        box.setText(detail);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setView(box);
        return show(builder, box, cancel, confirm, listener);
    }

    private static AlertDialogController show(AlertDialog.Builder builder, final CheckBox box, String cancel,
                                              String confirm, final IDefaultFooterListener listener) {
        // Not cancelable: back and outside touches don't close it, so the user closes it only
        // through one of the two buttons.
        builder.setCancelable(false);
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The box is read when the button is pressed, not when the dialog is built; a null
                // box yields a null extra.
                listener.onEvent(EVENT_CANCEL, box == null ? null : box.isChecked());
            }
        });
        builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onEvent(EVENT_CONFIRM, box == null ? null : box.isChecked());
            }
        });
        // The dialog is created from the builder and handed to a new controller, which is returned
        // to the caller.
        AlertDialogController controller = new AlertDialogController();
        controller.show(builder.create());
        return controller;
    }
}
