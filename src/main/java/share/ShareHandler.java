/*
 * Base for share handlers that hold a context and a MessageReq. Subclasses supply authorize, the
 * install check and doShare. The shared code offers an edit-first dialog and forwards results to
 * the Share singleton. The request is changed in place: the dialog writes the user's text into its
 * summary before doShare runs.
 */
package share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.Platform.Share.MessageReq;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareStatus;

/** Base of the per-platform share handlers: authorisation, the share itself and its result. */
public abstract class ShareHandler {

    public Context context;
    public MessageReq req;

    public ShareHandler(Context context, MessageReq req) {
        this.context = context;
        this.req = req;
    }

    public abstract void authorize();

    /** Whether the platform's app is on the device. */
    public abstract boolean isQQInstalled();

    public abstract void doShare();

    /** Lets the user edit the text first; it is sent as the summary. */
    public void shareWithEdit() {
        final EditText edit = new EditText(context);
        // The edit box is filled with the summary, or with the content when the summary is null or
        // empty.
        edit.setText(req.mSummary == null || req.mSummary.length() == 0 ? req.mContent : req.mSummary);
        new AlertDialog.Builder(context).setView(edit)
                .setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The edited text always replaces mSummary, even when it started as the
                        // content, so doShare sends it as the summary.
                        req.mSummary = edit.getText().toString();
                        doShare();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel recycles the shared Share state; it reports no share status.
                        Share.getInstance().recycle();
                    }
                }).show();
    }

    public void onShareSuccess() {
        // Success is reported with a null message. Failures pass the caller's code and message
        // through unchanged.
        Share.getInstance().onShareStatus(req, ShareStatus.STATUS_SUCCESS, null);
    }

    public void onShareFail(int code, String msg) {
        Share.getInstance().onShareStatus(req, code, msg);
    }
}
