/*
 * Exercises selection on a laid-out page: a long press and drag selects text, and the highlight
 * menu then copies it, keeps highlights in the database, recolours them, writes ideas, shares,
 * looks words up and reports errors. Points on the page are found by replaying the book view onto
 * recording canvases (at, mark), so taps follow where the engine really draws text instead of
 * fixed coordinates. Kept highlights are read back through DBAdapter by the open book's id, and
 * forgetHighlights deletes them after every test because the database and the book's id carry
 * over. The fixed screen qualifier keeps layout and measured distances stable.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.Platform.Share.UIShareCard;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.window.WindowControlTest;
import com.torbedor.iReader.ui.window.WindowReadHighlight;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import fa.IdeaNoteEditDialog;
import server.NoteCheckServer;
import server.PluginServer;

/** Selecting text on the page and what the highlight menu and the idea windows do with it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ReaderSelectionTest extends ReaderTestBase {

    /**
     * Control id of the WindowReadHighlight menu that a selection opens.
     */
    private static final int MENU = 900000003;
    /**
     * Colour value a highlight takes after the green item is picked; it is compared with both the
     * stored colour and the drawn rectangles.
     */
    private static final int GREEN = -11093194;

    /**
     * The same x is passed twice, so touch sends only a down and an up, a tap with no move.
     */
    private void tapAt(PointF point) {
        touch(point.x, point.x, point.y);
    }

    /**
     * The item must be shown, so a click never lands on a part of the menu the user could not
     * reach; the idle lets its result be posted before the next assert.
     */
    private void menuClick(int id) {
        WindowReadHighlight menu = window(MENU);
        View item = menu.findViewById(id);
        assertTrue(item.isShown());
        item.performClick();
        idle();
    }

    /**
     * Reads the highlights stored under the open book's id; it needs the fragment that open sets.
     */
    private List<BookHighLight> kept() {
        return DBAdapter.getInstance().queryHighLightsByBookID(fragment.bookProvider.getBookItem().mID);
    }

    @After
    public void forgetHighlights() {
        // the database outlives a test, and the next book gets this one's id
        if (fragment != null && fragment.bookProvider != null) {
            // Skipped when no book was opened, since kept() reads the fragment's book.
            for (BookHighLight light : kept()) {
                DBAdapter.getInstance().deleteHighLight(light.id);
            }
        }
    }

    @Test
    public void select_lineKeepsAHighlightThatAColourChangesAndReopeningShows_rubberRemovesIt() throws Exception {
        open(book);
        // The drag runs from the first character of "Paragraph 1" to the "r" ending "chapter" in
        // "of chapter 1, where", so the selection is "Paragraph 1 of chapter".
        PointF start = at("Paragraph 1");
        select(start, at("r 1, where"));
        assertEquals("Paragraph 1 of chapter", fragment.layoutCore.getHighlightContent(-1, 0));
        WindowReadHighlight menu = window(MENU);
        // below is the gap from the selection's first line down to the menu's top; it must be
        // positive and under 150 pixels at this screen size.
        float below = menu.menuView.getTop() - start.y;
        assertTrue("the highlight menu shows under the selection: " + below, below > 0 && below < 150);
        // The colour picker stays hidden until its selector item is clicked.
        assertEquals(View.GONE, menu.findViewById(R.id.highlight_color_selector).getVisibility());

        // On a fresh selection this item keeps the highlight: one row with the selected text as
        // summary, and a rectangle drawn on the page.
        menuClick(R.id.tex_read_highlight_line_clear);
        assertNull(window(MENU));
        assertEquals(1, kept().size());
        assertEquals("Paragraph 1 of chapter", kept().get(0).summary);
        assertTrue(drawnRectColors().contains(-36352));

        // A tap inside a kept highlight opens its menu instead of turning the page.
        tapAt(at("of chapter 1"));
        menu = window(MENU);
        assertNotNull("a tap on the highlight shows its menu", menu);
        menuClick(R.id.highlight_color_selector);
        menuClick(R.id.tex_read_highlight_green);
        assertEquals(GREEN, kept().get(0).color);
        assertTrue(drawnRectColors().contains(GREEN));

        // Finishing and reopening the reader redraws from the database, so the colour must have
        // been stored, not only drawn.
        reader.finish();
        idle();
        open(book);
        assertTrue("the highlight is there after reopening", drawnRectColors().contains(GREEN));
        tapAt(at("of chapter 1"));
        // On an existing highlight the same item removes it: the row goes and green is no longer
        // drawn.
        menuClick(R.id.tex_read_highlight_line_clear);
        assertTrue(kept().isEmpty());
        assertFalse(drawnRectColors().contains(GREEN));
    }

    /** the shown text view whose text holds the part */
    private static TextView showing(View root, String part) {
        // Unlike find, matches any text that contains part, so a longer text such as a meaning
        // among other words is found by a piece of it.
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().toString().contains(part)) {
            return (TextView) root;
        }
        // Depth-first in child order; the first shown match wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = showing(((ViewGroup) root).getChildAt(i), part);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Idles first so that a dialog opened by posted work exists; it fails when no dialog was shown
     * at all.
     */
    private View dialog() {
        idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void select_copyPutsTheTextOnTheClipboard() throws Exception {
        open(book);
        // The drag ends on the "2" of "2 of", so the selection, and the copied text, is "Paragraph
        // 2".
        select(at("Paragraph 2"), at("2 of"));
        menuClick(R.id.tex_read_highlight_copy);
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Paragraph 2", clipboard.getText().toString());
        assertEquals(APP.getString(R.string.content_copy), ShadowToast.getTextOfLatestToast());
        assertNull(window(MENU));
        // An empty highlight content shows the selection was cleared after the copy.
        assertEquals("the selection ends", "", fragment.layoutCore.getHighlightContent(-1, 0));
    }

    @Test
    public void select_noteIsWrittenCountedOnTheParagraphListedAndShared() throws Exception {
        open(book);
        select(at("Paragraph 1"), at("r 1, where"));
        // The note item opens the idea editor as a dialog; the submitted text becomes the remark
        // of the kept highlight.
        menuClick(R.id.tex_read_highlight_note);
        View editor = dialog();
        findType(editor, EditText.class).setText("A first idea");
        click(editor, APP.getString(R.string.idea_dialog_submit));
        assertEquals("A first idea", kept().get(0).remark);
        // The paragraph's idea count is drawn as text, so one idea puts "1" among the drawn texts.
        assertTrue("the paragraph's idea mark counts it: " + drawnTexts(), drawnTexts().contains("1"));
        // Tapping the drawn count opens the paragraph's idea list in window 900000002.
        tapAt(mark("1"));
        click(window(900000002), "A first idea");
        assertTrue("the book's ideas are private: the editor opens", ShadowDialog.getLatestDialog() instanceof IdeaNoteEditDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // From the menu, the catalog's notes tab must list the idea; BACK then closes that window.
        tap(0.5f);
        click(R.string.read_menu_catalog);
        click(R.string.window_catalog_notes);
        assertNotNull(showing(window(900000001), "A first idea"));
        key(KeyEvent.KEYCODE_BACK);

        NoteCheckServer review = new NoteCheckServer("/zyshare/note/check"); // a private idea is reviewed before it is shared
        // The app's requests go to the local server for the share step; it is stopped once the
        // share card shows.
        URL.setBase(review.getBase());
        tapAt(at("of chapter 1"));
        menuClick(R.id.tex_read_highlight_share);
        // The share request runs on another thread, so the looper is turned until the share card
        // is the latest dialog.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof UIShareCard;
            }
        });
        review.stop();
        // The card carries the highlighted text.
        assertNotNull(find(dialog(), "Paragraph 1 of chapter"));
    }

    @Test
    public void ideas_writeInTheParagraphsPopupAddsAnIdeaToIt() throws Exception {
        open(book);
        select(at("Paragraph 1"), at("r 1, where"));
        menuClick(R.id.tex_read_highlight_note);
        // Each dialog() call idles and takes the latest dialog again, so the editor is fetched
        // fresh for each step.
        findType(dialog(), EditText.class).setText("A first idea");
        click(dialog(), APP.getString(R.string.idea_dialog_submit));
        // The rectangle colours are recorded before the empty submit, to show that it draws
        // nothing new.
        List<Integer> marked = drawnRectColors();
        tapAt(mark("1"));
        // The list's bottom tip opens the editor for a new idea on the same paragraph.
        click(window(900000002), APP.getString(R.string.idea_list_bottom_tip));
        findType(dialog(), EditText.class).setText("");
        click(dialog(), APP.getString(R.string.idea_dialog_submit));
        assertEquals("an empty idea keeps nothing", 1, kept().size());
        assertEquals("and marks nothing", marked, drawnRectColors());
        tapAt(mark("1"));
        click(window(900000002), APP.getString(R.string.idea_list_bottom_tip));
        findType(dialog(), EditText.class).setText("A second idea");
        click(dialog(), APP.getString(R.string.idea_dialog_submit));
        // After the second idea the mark reads "2", and the list without its footers holds two
        // rows.
        tapAt(mark("2"));
        ListView list = findType(window(900000002), ListView.class);
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void select_dictOffersTheInstallWhenAbsent_errorOpensTheReport() throws Exception {
        open(book);
        // Start and end on the same point, so the drag has no length but still ends in a selection
        // with the menu open.
        select(at("Paragraph 1"), at("Paragraph 1"));
        // No dictionary plugin is present here, so the item offers the install dialog and the menu
        // closes.
        menuClick(R.id.tex_read_highlight_dict_layout);
        assertNotNull(find(dialog(), APP.getString(R.string.dict_dlg_notinstall_message)));
        assertNull(window(MENU));

        // The menu closed, so the text is selected again before the error item.
        select(at("Paragraph 1"), at("Paragraph 1"));
        menuClick(R.id.tex_read_highlight_err);
        assertNotNull(find(dialog(), APP.getString(R.string.book_error_content)));
    }

    @Test
    public void select_aWordIsLookedUpInTheInstalledDictionary() throws Exception {
        String dir = PluginUtil.getPlugDir("plugin_dict"); // the old dictionary alone
        new File(dir).mkdirs();
        // The meta file gives version 1 and the dictionary file holds one entry for "paragraph";
        // its meaning must show in the menu right after selecting.
        FILE.writeFile("version=1\nname=Old dictionary".getBytes("UTF-8"), dir + "plugin.meta");
        FILE.writeFile("word=paragraph\tcx=n.:an old meaning".getBytes("UTF-8"), dir + DictWrapper.DICT_FILE_NAME);
        open(book);
        select(at("Paragraph 1"), at("Paragraph 1"));
        assertNotNull(showing(window(MENU), "an old meaning"));

        // After WindowControlTest.installDict2 with its own entry, reopening the book must show
        // that entry's meaning for the same word.
        WindowControlTest.installDict2("word=paragraph\tcx=n.:a part of a text");
        open(book);
        select(at("Paragraph 1"), at("Paragraph 1"));
        WindowReadHighlight menu = window(MENU);
        assertNotNull("the meaning shows in the menu", showing(menu, "a part of a text"));
    }

    @Test
    public void select_theDictionaryEntryOffersTheUpdateThePluginListNames() throws Exception {
        String dir = PluginUtil.getPlugDir("plugin_dict");
        new File(dir).mkdirs();
        FILE.writeFile("version=1\nname=Old dictionary".getBytes("UTF-8"), dir + "plugin.meta");
        // The local server lists plugin_dict2 at version 2, while the installed meta says version
        // 1.
        PluginServer plugins = new PluginServer("/zyplugin/list");
        plugins.setNewest("plugin_dict2", 2);
        URL.setBase(plugins.getBase());
        open(book);
        tap(0.5f); // the menu asks for the list
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the app has stored version 2 for plugin_dict2 from the list reply.
                return PluginUtil.getPluginNewestVersion("plugin_dict2") == 2;
            }
        });
        // A second tap closes the menu the first one opened, before the selection.
        tap(0.5f);
        plugins.stop();
        select(at("Paragraph 1"), at("Paragraph 1"));
        menuClick(R.id.tex_read_highlight_dict_layout);
        // With that version listed, the dictionary item offers the update dialog instead of a
        // lookup.
        assertNotNull(find(dialog(), APP.getString(R.string.dict_dlg_has_update_message)));
    }

    /** the point of the drawn text (an idea mark) */
    private PointF mark(final String text) {
        // A one-slot array lets the anonymous canvas hand the found point back out.
        final PointF[] found = new PointF[1];
        Canvas canvas = new Canvas(Bitmap.createBitmap(fragment.bookView.getWidth(), fragment.bookView.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String drawn, float x, float y, Paint paint) {
                // Only an exact match counts, and each later match overwrites the point, so the
                // last drawn occurrence is used.
                if (drawn.equals(text)) {
                    // The centre of the drawn text: x plus half its measured width, and half the
                    // text size above the baseline y.
                    found[0] = new PointF(x + paint.measureText(drawn) / 2, y - paint.getTextSize() / 2);
                }
            }
        };
        fragment.bookView.draw(canvas);
        // Fails with the list of drawn texts when no exact match was drawn.
        assertNotNull("the mark " + text + " is drawn: " + drawnTexts(), found[0]);
        return found[0];
    }

    /** edits the idea in the shown idea list */
    private void editIdea(String idea, String edited) {
        // Tapping an idea's text opens the editor, which must be an IdeaNoteEditDialog before its
        // text is replaced and submitted.
        click(window(900000002), idea);
        View editor = dialog();
        assertTrue(ShadowDialog.getLatestDialog() instanceof IdeaNoteEditDialog);
        findType(editor, EditText.class).setText(edited);
        click(editor, APP.getString(R.string.idea_dialog_submit));
    }

    @Test
    public void ideas_aParagraphsMarkOpensItsPagedListWhereIdeasAreEditedAndDeleted() throws Exception {
        open(book);
        for (int i = 1; i <= 17; i++) { // the reader's private notes on paragraph 1, as the note editor keeps them
            BookHighLight light = new BookHighLight();
            light.bookId = fragment.bookProvider.getBookItem().mID;
            // Both positions come from the engine, so the stored rows match its own position
            // format.
            light.positionS = fragment.layoutCore.getTwsParaPosition(0, 0, 1);
            light.positionE = fragment.layoutCore.getTwsParaPosition(0, 9, 1);
            light.summary = "Paragraph";
            light.remark = "Idea " + i;
            light.mIdea.chapterId = 1;
            light.mIdea.paragraphId = 1;
            DBAdapter.getInstance().insertHighLight(light);
        }
        // Reopening makes the reader load the 17 rows written straight to the database, so the
        // mark reads "17".
        reader.finish();
        idle();
        open(book);
        tapAt(mark("17"));
        ListView list = findType(window(900000002), ListView.class);
        // The list loads 15 ideas a page, and the footers are left out of the count.
        assertEquals("the first page of ideas", 15, list.getAdapter().getCount() - list.getFooterViewsCount());
        // Selecting row 14, the last one loaded, reaches the end and loads the other two;
        // selecting the very last row then shows the end text in the footer.
        list.setSelection(14);
        idle();
        assertEquals("the next page comes on scrolling to the end", 17, list.getAdapter().getCount() - list.getFooterViewsCount());
        list.setSelection(list.getCount() - 1);
        idle();
        assertNotNull("the footer tells the list's end", find(list, APP.getString(R.string.idea_loading_end)));

        // Back at the top, so the row for "Idea 3" is shown, since find matches only shown views.
        list.setSelection(0);
        idle();
        editIdea("Idea 3", "Idea 3, thought again");
        assertNull(window(900000002));
        // The edit rewrites the third stored row and keeps it private, and saving closes the list
        // window.
        assertEquals("Idea 3, thought again", kept().get(2).remark);
        assertTrue("the idea stays private", kept().get(2).isPrivate());

        tapAt(mark("17"));
        // An empty text clears the remark; the paragraph's count, the last text drawn, falls from
        // 17 to 16.
        editIdea("Idea 3, thought again", "");
        assertEquals("", kept().get(2).remark);
        assertEquals("the mark counts one idea less", "16", drawnTexts().get(drawnTexts().size() - 1));
    }
}
