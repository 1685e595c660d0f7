/*
 * Builds the note editor in code as one vertical stack: the quoted text cut to three lines, an
 * edit box seeded with the existing idea, a private checkbox and a submit button. Everything shown
 * comes from the argument Bundle that buildArguments or buildArgs make and putBookInfo may extend.
 * Submitting hides the keyboard and dismisses the dialog before the listener hears the text, the
 * quote and the inverse of the private box.
 */
package idea;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;

/**
 * The idea (note) editor of the reader: the quoted text of the book, the idea being written and
 * whether only the writer sees it. Submit hands the idea, the quoted text and whether the idea is
 * public to the listener. A book without a store id has no public ideas, so its ideas stay private.
 */
public class DictDialog extends Dialog {
    /**
     * These are the keys of the argument Bundle. The build methods write them, and the
     * constructor, refresh and submit read them.
     */
    public static final String KEY_SUMMARY = "summary";
    public static final String KEY_QUOTE = "quote";
    public static final String KEY_IDEA = "idea";
    public static final String KEY_SECRET = "secret";
    public static final String KEY_ONLINE = "online";
    public static final String KEY_BOOK_ID = "bookId";
    public static final String KEY_BOOK_NAME = "bookName";

    /**
     * Hears the submitted idea: (idea, quoted text, public). Override the form the caller
     * knows; each hands on to the next.
     */
    public abstract static class IdeaEditListener {
        /**
         * The default chain runs onSubmit, then onSave, then onIdeaEdited. An override that does
         * not call super cuts off the later steps.
         */
        public void onSubmit(String content, String selectText, boolean isPublic) {
            onSave(content, selectText, isPublic);
        }

        public void onSave(String content, String selectText, boolean isPublic) {
            onIdeaEdited(content, selectText, isPublic);
        }

        public void onIdeaEdited(String content, String selectText, boolean isPublic) {
        }
    }

    /** set while the dialog waits for the user to sign in before its public option works */
    public boolean pendingRefresh;
    private final IdeaEditListener mListener;
    /**
     * Never null. A missing Bundle is replaced by an empty one, where getString gives null and
     * getBoolean false, so a dialog without arguments opens blank and locked to private.
     */
    private final Bundle mArgs;
    private final EditText mEdit;
    private final CheckBox mSecret;

    public DictDialog(Activity activity, IdeaEditListener listener, Bundle args) {
        super(activity);
        mListener = listener;
        mArgs = args == null ? new Bundle() : args;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = activity.getResources().getDimensionPixelSize(R.dimen.padding_margin_10);
        root.setPadding(pad, pad, pad, pad);

        String quote = mArgs.getString(KEY_QUOTE);
        TextView summary = new TextView(activity);
        // A non-empty quote wins; otherwise the summary is shown. submit picks its text by the
        // same rule, so the text shown is the text sent.
        summary.setText(TextUtils.isEmpty(quote) ? mArgs.getString(KEY_SUMMARY) : quote);
        summary.setMaxLines(3);
        summary.setEllipsize(TextUtils.TruncateAt.END);
        root.addView(summary);

        mEdit = new EditText(activity);
        mEdit.setHint(R.string.idea_dialog_hint);
        mEdit.setText(mArgs.getString(KEY_IDEA));
        mEdit.setMinLines(3);
        root.addView(mEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mSecret = new CheckBox(activity);
        mSecret.setText(R.string.idea_dialog_only_me);
        root.addView(mSecret);

        Button submit = new Button(activity);
        submit.setText(R.string.idea_dialog_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(submit);
        setContentView(root);
        // Runs last because it sets the checkbox, which must already exist.
        refresh();
    }

    /** the arguments of an idea on a highlight: its text, the idea, private, the book is in the store */
    public static Bundle buildArguments(String summary, String idea, boolean secret, boolean online) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SUMMARY, summary);
        bundle.putString(KEY_IDEA, idea);
        bundle.putBoolean(KEY_SECRET, secret);
        bundle.putBoolean(KEY_ONLINE, online);
        return bundle;
    }

    /** the arguments of an idea on a page: its text, the idea so far, private, the book is in the store */
    public static Bundle buildArgs(String summary, String idea, boolean secret, boolean online) {
        // Gives the same Bundle as buildArguments. With no quote, the summary also serves as the
        // quoted text.
        return buildArguments(summary, idea, secret, online);
    }

    /** as above, with the quoted part of the text */
    public static Bundle buildArgs(String summary, String quote, String idea, boolean secret, boolean online) {
        Bundle bundle = buildArguments(summary, idea, secret, online);
        // With a quote present, the dialog shows and submits the quote instead of the summary.
        bundle.putString(KEY_QUOTE, quote);
        return bundle;
    }

    public static void putBookInfo(Bundle bundle, String bookId, String bookName) {
        bundle.putString(KEY_BOOK_ID, bookId);
        bundle.putString(KEY_BOOK_NAME, bookName);
    }

    /** shows the private option as the arguments say; a book outside the store is always private */
    public void refresh() {
        // Clears the sign-in wait flag, because the checkbox is rebuilt from the arguments here.
        pendingRefresh = false;
        boolean online = mArgs.getBoolean(KEY_ONLINE);
        // Outside the store the box is checked and locked; inside it, the box follows KEY_SECRET
        // and can be changed. For example, online=false with secret=false still gives checked and
        // disabled, so submit reports the idea as not public.
        mSecret.setChecked(!online || mArgs.getBoolean(KEY_SECRET));
        mSecret.setEnabled(online);
    }

    private void submit() {
        String quote = mArgs.getString(KEY_QUOTE);
        String selectText = TextUtils.isEmpty(quote) ? mArgs.getString(KEY_SUMMARY) : quote;
        // The keyboard is hidden before dismiss, while the edit box is still attached to its
        // window.
        hideKeyboard();
        dismiss();
        if (mListener != null) {
            // Public is the inverse of the private box. The text is sent as typed, even when it is
            // empty.
            mListener.onSubmit(mEdit.getText().toString(), selectText, !mSecret.isChecked());
        }
    }

    /** the split screen changed: the dialog takes the window's width again */
    public void onMultiWindowModeChanged(boolean inMultiWindow) {
        // Resizes the window to full width and content height, and does nothing when the dialog
        // has no window.
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** the reader went to the background: the keyboard goes away */
    public void onHostPause() {
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // When no input manager is returned, this does nothing.
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
        }
    }
}
