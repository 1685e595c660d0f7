/*
 * Drives DictDialog through its widgets under Robolectric. open builds and shows the dialog with a
 * page text, a quote, an earlier idea and the secret and online flags, then returns its root
 * layout. The tests reach the edit box, the privacy box and the submit button by child positions
 * 1, 2 and 3, so a change in the dialog's layout order breaks them. Results come back through
 * IdeaEditListener into the two array fields.
 */
package idea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The idea editor: what its submit hands on (public: the private box unchecked), and the privacy of books outside the store. */
@RunWith(RobolectricTestRunner.class)
public class DictDialogTest {
    /**
     * These are arrays so the anonymous listener can write into them: slot 0 gets the content and
     * slot 1 the selected text.
     */
    private final String[] mSubmitted = new String[2];
    private final boolean[] mPublic = new boolean[1];

    private LinearLayout open(boolean online, boolean secret) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DictDialog dialog = new DictDialog(activity, new DictDialog.IdeaEditListener() {
            @Override
            public void onIdeaEdited(String content, String selectText, boolean isPublic) {
                mSubmitted[0] = content;
                mSubmitted[1] = selectText;
                mPublic[0] = isPublic;
            }
        }, DictDialog.buildArgs("the page", "a quote", "old idea", secret, online));
        // After show(), the first child of android.R.id.content is the dialog's own root layout.
        dialog.show();
        return (LinearLayout) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void submit_handsTheIdeaTheQuoteAndThePrivacyOn() {
        // For an online book that is not secret, the box is enabled and the edit box starts with
        // the old idea.
        LinearLayout root = open(true, false);
        EditText edit = (EditText) root.getChildAt(1);
        CheckBox secret = (CheckBox) root.getChildAt(2);
        assertEquals("old idea", edit.getText().toString());
        assertTrue(secret.isEnabled());
        edit.setText("new idea");
        // Checking the privacy box makes the submission private, so isPublic comes back false
        // while the content and the quote pass through unchanged.
        secret.setChecked(true);
        ((Button) root.getChildAt(3)).performClick();
        assertEquals("new idea", mSubmitted[0]);
        assertEquals("a quote", mSubmitted[1]);
        assertFalse(mPublic[0]);
    }

    @Test
    public void bookOutsideTheStore_keepsItsIdeasPrivate() {
        // With online false, the box is forced checked and disabled even though secret is false,
        // and submit still reports the idea as private.
        LinearLayout root = open(false, false);
        CheckBox secret = (CheckBox) root.getChildAt(2);
        assertTrue(secret.isChecked());
        assertFalse(secret.isEnabled());
        ((Button) root.getChildAt(3)).performClick();
        assertFalse(mPublic[0]);
    }
}
