/*
 * Reuses DictDialog's editor unchanged, adding only a narrower listener type and a named factory
 * for its arguments.
 */
package fa;

import android.app.Activity;
import android.os.Bundle;

import idea.DictDialog;

/**
 * The idea editor opened on one of the reader's own ideas (from the idea list): the same editor
 * as DictDialog.
 */
public class IdeaNoteEditDialog extends DictDialog {

    /** Hears the edited idea: (idea, quoted text, public). */
    public abstract static class IdeaEditListener extends DictDialog.IdeaEditListener {
    }

    public IdeaNoteEditDialog(Activity activity, IdeaEditListener listener, Bundle args) {
        // Accepting only the nested listener type keeps callers from passing a plain DictDialog
        // listener.
        super(activity, listener, args);
    }

    /** the editor's arguments: the quoted text, the idea, private, the book is in the store */
    public static Bundle create(String summary, String remark, boolean secret, boolean online) {
        return buildArgs(summary, remark, secret, online);
    }
}
