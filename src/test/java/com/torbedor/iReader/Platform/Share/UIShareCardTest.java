/*
 * Shows UIShareCard dialogs on a Robolectric activity and checks the card's pages and tabs, the
 * share flow, the server check of private notes, and the static helpers buildQuery and
 * buildBundle. The note helper builds notes in the form Share receives them. A card is reached
 * either through Share.onShare or by building the dialog directly from UIShareCard.buildBundle.
 * Server answers come from another thread, so idleUntil and the polling loops run the main looper
 * between short sleeps until a toast or the card appears. A test that starts a NoteCheckServer
 * keeps it in server, and tearDown stops it.
 */
package com.torbedor.iReader.Platform.Share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.Platform.SharePageView;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import server.NoteCheckServer;

@RunWith(RobolectricTestRunner.class)
public class UIShareCardTest {

    /** The reader's screen: counts the user activity that the card forwards. */
    public static class ReaderActivity extends Activity {
        int interactions;

        @Override
        public void onUserInteraction() {
            interactions++;
        }
    }

    private ReaderActivity activity;
    private NoteCheckServer server;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ReaderActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /** The note as the reader hands it to Share (BookBrowserFragment.shareNote). */
    private MessageReqNote note(String excerpt, String idea, int noteType) {
        // SHARE_TYPE_IDEA makes this an idea card. noteType passes through, so a test can pick 1,
        // which shows the card at once, or 2, which waits for the server check.
        MessageReqNote req = new MessageReqNote("Note", excerpt, idea, ShareUtil.getPosReading(), ShareUtil.getTypeNote(), "");
        req.mShareType = UIShareCard.ShareContentType.SHARE_TYPE_IDEA;
        req.mBookName = "Moby Dick";
        req.mAuthor = "Melville";
        req.mBookId = 12;
        req.mChapterId = "3";
        req.mNoteType = noteType;
        return req;
    }

    /** The card as Share builds it for the note. */
    private UIShareCard card(MessageReqNote n) {
        // Every field of the note goes into the bundle in buildBundle's argument order; the 0
        // before noteType lands under KEY_VOTE_NUM, as the buildBundle test shows.
        UIShareCard card = new UIShareCard(activity, 0, null, UIShareCard.buildBundle(n.mTitle, n.mBookName, String.valueOf(n.mBookId),
                n.mChapterId, n.mSummary, n.mContent, n.mAuthor, n.mBookUrl, n.mImageURL, n.mIconPath, 0, n.mNoteType), n.mShareType);
        card.show();
        return card;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the HTTP thread's answer has been handled. */
    private static void idleUntil(String toast) throws InterruptedException {
        // Runs at most 200 rounds of 25 ms, about 5 s, and ends early once the latest toast
        // matches. The loop never fails on its own; the caller's assertion does that.
        for (int i = 0; i < 200 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    private static View click(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // Collects every view in the dialog whose text contains text; get(0) throws when none
        // exists, so a missing label fails the test right here.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
        return found.get(0);
    }

    @Test
    public void ideaCard_templatesTabsGuideAndShare() {
        Share.getInstance().onShare(activity, ShareEnum.NOTE, note("Call me Ishmael.", "", 1), new ShareStatus());
        UIShareCard card = (UIShareCard) ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        ViewPager pager = (ViewPager) card.findViewById(R.id.share_book_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // The first page of createPages is the first template; it holds the excerpt, the book name
        // and a generated QR image.
        SharePageView page = (SharePageView) card.createPages().get(0);
        assertEquals("Call me Ishmael.", page.digestView.getText().toString());
        assertEquals("Moby Dick", ((TextView) page.findViewById(R.id.id_book_name)).getText().toString());
        assertTrue(((android.widget.ImageView) page.findViewById(R.id.id_iv_qr_code)).getDrawable() != null);

        // guide once, private-note hint once
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(APP.getString(R.string.share_note_private), ShadowToast.getTextOfLatestToast());

        // a tab moves the pager, the page moves the tab
        ShareTabView tabs = (ShareTabView) card.findViewById(R.id.share_book_tabhost);
        // Tab 3 moves the pager to page 3 and selects itself; setting page 1 on the pager then
        // selects tab 1, so the two stay in step both ways.
        tabs.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(3).isSelected());
        pager.setCurrentItem(1);
        assertTrue(tabs.getChildAt(1).isSelected());

        // input to the card keeps the reader's idle timer alive
        int before = activity.interactions;
        // One key-down on the card counts as exactly one interaction on the activity.
        card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals(before + 1, activity.interactions);

        // share: the card is rendered to a file and the picker opens
        card.findViewById(R.id.tv_share).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof UIShare);
        assertTrue(FILE.getSize(PATH.getCacheDir() + "share_card.png") > 0);
        // Picking a share target closes the card whatever the share's outcome.
        click(picker, APP.getString(R.string.share_qq));
        assertFalse(card.isShowing());
        // QQ is not installed here and sign-in is refused
        assertEquals(APP.getString(R.string.authorize_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ideaCard_cancelDismisses() {
        Share.getInstance().onShare(activity, ShareEnum.NOTE, note("x", "", 1), new ShareStatus());
        UIShareCard card = (UIShareCard) ShadowDialog.getLatestDialog();
        card.findViewById(R.id.tv_cancel).performClick();
        assertFalse(card.isShowing());
    }

    @Test
    public void privateNote_withoutServer_failsCleanly() throws Exception {
        // Port 0 lets the system pick a free port. The socket closes before the card posts, so
        // nothing listens there and the check request fails.
        ServerSocket free = new ServerSocket(0);
        URL.setBase("http://127.0.0.1:" + free.getLocalPort());
        free.close();
        UIShareCard card = card(note("excerpt", "my idea", 2));
        // Right after card() the latest dialog is the progress shown while the server check runs.
        Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(APP.getString(R.string.share_note_check_fail));
        assertEquals(APP.getString(R.string.share_note_check_fail), ShadowToast.getTextOfLatestToast());
        // After a failed check the toast appears, and neither the card nor the progress dialog
        // stays up.
        assertFalse(card.isShowing());
        assertFalse(progress.isShowing());
    }

    @Test
    public void privateNote_reviewedByServer() throws Exception {
        // The server answers checks on this path. Built with "secret", it passes "my idea" and
        // rejects "a secret" in this test.
        server = new NoteCheckServer("/zyshare/note/check", "secret");
        URL.setBase(server.getBase());

        UIShareCard card = card(note("excerpt", "my idea", 2));
        // A passed note shows the card only once the answer arrives, so this loop waits up to
        // about 5 s for it.
        for (int i = 0; i < 200 && !card.isShowing(); i++) {
            Thread.sleep(25);
            idle();
        }
        // The idea text is sent in the form field content.
        assertEquals("my idea", server.lastForm.get("content"));
        SharePageView page = (SharePageView) card.createPages().get(0);
        assertEquals(View.VISIBLE, page.ideaLayout.getVisibility());
        assertEquals("my idea", ((TextView) page.findViewById(R.id.id_book_idea)).getText().toString());

        // A rejected note still shows the card, but its idea layout is GONE.
        card = card(note("excerpt", "a secret", 2));
        idleUntil(APP.getString(R.string.share_note_check_not_pass));
        assertTrue(card.isShowing());
        assertEquals(View.GONE, ((SharePageView) card.createPages().get(0)).ideaLayout.getVisibility());
    }

    @Test
    public void commentCard_goesStraightToPicker() {
        // The arguments follow buildBundle's order; 4 is the vote count and 0 the idea type.
        Bundle args = UIShareCard.buildBundle("t", "Moby Dick", "12", null, "<b>great</b>", "quote", "Melville", "", "", "", 4, 0);
        UIShareCard card = new UIShareCard(activity, 0, null, args, UIShareCard.ShareContentType.SHARE_TYPE_COMMENT);
        card.show();
        // A comment card skips its own dialog: one looper pass closes it and opens the picker.
        idle();
        assertFalse(card.isShowing());
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof UIShare && picker.isShowing());
        SharePageView page = (SharePageView) card.createPages().get(0);
        // The first page stays attached to a view parent even though the card has closed.
        assertTrue(page.getParent() != null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.id_share_comment).getVisibility());
        assertEquals(View.GONE, page.userInfoLayout.getVisibility());
        // The comment html "<b>great</b>" appears as its text, "great", without the tags.
        assertEquals("great", ((TextView) page.findViewById(R.id.id_book_idea)).getText().toString());
    }

    @Test
    public void buildQuery_encodesValuesAndSkipsEmpties() {
        // LinkedHashMap keeps insertion order, and the query lists the pairs in that order.
        Map<String, String> param = new LinkedHashMap<String, String>();
        param.put("bid", "12");
        param.put("cid", "");
        param.put("", "x");
        param.put("k", null);
        param.put("type", "a b&c=d");
        // Trace: bid=12 is kept. cid has an empty value, "" is an empty key and k has a null
        // value, so all three are dropped. The type value is form-encoded: space becomes +, &
        // becomes %26 and = becomes %3D.
        assertEquals("bid=12&type=a+b%26c%3Dd", UIShareCard.buildQuery(param));
        param.clear();
        param.put("cid", "");
        // With every pair dropped the result is the empty string, with no stray separator.
        assertEquals("", UIShareCard.buildQuery(param));
    }

    @Test
    public void buildBundle_emptiesBlanksButKeepsChapterId() {
        // null and the literal "null" both come out as "", as do the null strings that follow. The
        // null chapter id is kept as null, and both ints are stored as given.
        Bundle args = UIShareCard.buildBundle(null, "null", "7", null, "", "d", null, null, null, null, 3, 2);
        assertEquals("", args.getString(UIShareCard.KEY_TITLE));
        assertEquals("", args.getString(UIShareCard.KEY_BOOK_NAME));
        assertEquals("7", args.getString(UIShareCard.KEY_BOOK_ID));
        assertNull(args.getString(UIShareCard.KEY_CHAPTER_ID));
        assertEquals("", args.getString(UIShareCard.KEY_IMAGE_URL));
        assertEquals(3, args.getInt(UIShareCard.KEY_VOTE_NUM));
        assertEquals(2, args.getInt(UIShareCard.KEY_IDEA_TYPE));
    }
}
