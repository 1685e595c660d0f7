/*
 * Checks the idea-task dialog: it shows the given message, and its never-tip box stores its flag
 * as soon as it is ticked. The obtain button calls the listener once, dismisses the dialog and
 * logs events under the BEvent tag, while the close button only dismisses.
 */
package com.torbedor.iReader.ui.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torbedor.iReader.DB.SPHelperTemp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IdeaTaskDilaogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A one-slot array lets the anonymous listener count its calls through a final field.
     */
    private final int[] obtained = {0};

    private IdeaTaskDilaog show() {
        IdeaTaskDilaog dialog = new IdeaTaskDilaog(activity, "Write 3 ideas", new IdeaTaskDilaog.IObtainListener() {
            @Override
            public void onObtain() {
                obtained[0]++;
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Joins every message logged under the BEvent tag, one per line, so an empty string means
     * nothing was logged.
     */
    private String events() {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BEvent")) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    @Test
    public void obtain_callsListener_recordsDraw_neverTipStoredAtOnce() {
        IdeaTaskDilaog dialog = show();
        assertEquals("Write 3 ideas", dialog.messageView.getText().toString());
        dialog.deleteSourceCheckBox.setChecked(true);
        // The flag is written by the tick itself, before any button is pressed.
        assertTrue(SPHelperTemp.getInstance().getBoolean("key_idea_task_never_tip", false));

        dialog.obtainView.performClick();
        assertEquals(1, obtained[0]);
        assertFalse(dialog.isShowing());
        // Events are matched by substring, so their order and any other fields in the message are
        // not checked.
        assertTrue(events().contains("cli_res_type=draw"));
        assertTrue("ticked box: close recorded", events().contains("cli_res_type=close"));
    }

    @Test
    public void close_dismissesWithoutObtainOrEvents() {
        IdeaTaskDilaog dialog = show();
        dialog.closeView.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, obtained[0]);
        assertEquals("", events());
        // the host may dismiss one it never showed
        new IdeaTaskDilaog(activity, "Write 3 ideas", null).dismiss();
    }
}
