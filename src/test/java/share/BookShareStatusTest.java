/*
 * Runs BookShareStatus.shareBook on books of three types. The first test expects only the
 * local-book tip toast and no dialog. The second expects the UIShare picker and then follows the
 * QQ path to QQ's share Activity, with QQ first marked installed through
 * QQShareHandlerTest.installQQ. After each click the main looper is idled so that posted work runs
 * before the next step.
 */
package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.Platform.Share.UIShare;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BookShareStatusTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Only the type and the id vary, and the name carries the 《》 marks that the shared title
     * drops.
     */
    private static BookItem book(int type, int id) {
        BookItem book = new BookItem();
        book.mType = type;
        book.mBookID = id;
        book.mName = "《Moby Dick》";
        book.mAuthor = "Melville";
        book.mFile = "/books/moby.epub";
        return book;
    }

    @Test
    public void unsupportedAndIdlessLocalBooks_getTheTip() {
        // Type 3 with id 12 and type 5 with id 0 both get the tip. The toast record is reset
        // between the two calls so the second assertion sees its own toast.
        new BookShareStatus().shareBook(book(3, 12), activity, "shelf");
        assertEquals(APP.getString(R.string.share_local_book_tips), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        new BookShareStatus().shareBook(book(5, 0), activity, "shelf");
        assertEquals(APP.getString(R.string.share_local_book_tips), ShadowToast.getTextOfLatestToast());
        // Neither of the two calls showed a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void book_opensThePicker_andGoesToQQ() {
        QQShareHandlerTest.installQQ(activity);
        // Type 8 with id 12 goes on to the picker.
        new BookShareStatus().shareBook(book(8, 12), activity, "shelf");
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof UIShare && picker.isShowing());
        ArrayList<View> qq = new ArrayList<View>();
        // The QQ entry is found by its label text, and the first match is clicked.
        picker.getWindow().getDecorView().findViewsWithText(qq, APP.getString(R.string.share_qq), View.FIND_VIEWS_WITH_TEXT);
        qq.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // a book request lets the user edit the text first
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The title loses the 《》 marks, and the summary is ShareUtil's default text with the title
        // filled in. targetUrl starts with the share base and the book's id 12, and imageUrl is
        // the default cover.
        Bundle p = shadowOf(activity).getNextStartedActivityForResult().intent.getExtras();
        assertEquals("Moby Dick", p.getString("title"));
        assertEquals(String.format(ShareUtil.getDefault(), "Moby Dick"), p.getString("summary"));
        assertTrue(p.getString("targetUrl").startsWith(URL.URL_SHARE_BASE + "/share/12?"));
        assertEquals(ShareUtil.getDefaultCoverPath(), p.getString("imageUrl"));
    }
}
