package fa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An own idea edited from the idea list: its listener hears whether the idea is now public. */
@RunWith(RobolectricTestRunner.class)
public class IdeaNoteEditDialogTest {
    private Boolean mPublic;

    private boolean submit(boolean keepPrivate) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IdeaNoteEditDialog dialog = new IdeaNoteEditDialog(activity, new IdeaNoteEditDialog.IdeaEditListener() {
            @Override
            public void onIdeaEdited(String remark, String summary, boolean isPublic) {
                mPublic = isPublic;
            }
        }, IdeaNoteEditDialog.create("the page", "my idea", true, true));
        dialog.show();
        LinearLayout root = (LinearLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((CheckBox) root.getChildAt(2)).setChecked(keepPrivate);
        ((Button) root.getChildAt(3)).performClick();
        return mPublic;
    }

    @Test
    public void edit_reportsTheChosenVisibilityAsPublic() {
        assertTrue(submit(false));
        assertFalse(submit(true));
    }
}
