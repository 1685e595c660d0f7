/*
 * Drives the reader screen through the test base's open, tap and click helpers, then checks what
 * its page view draws and what the reader config and preferences hold afterwards. The background
 * test writes an image, walks the theme menu into the local image picker, replays the picker's
 * result into the reader and checks that the page is painted with that image under the text. The
 * configuration test changes night mode and window height in place and compares the drawn texts
 * before and after. The dialog test answers the plugin update and chapter delete dialogs and
 * checks toasts, files and the per-book preference flag. An after hook resets the static
 * multi-window flags that the second test sets.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.local.ui.ActivityLocalImage;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.vellelor.iReader.ui.activity.AppHost;

import org.junit.After;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import od.LocalPathUtil;
import prefs.PreferenceStore;

/** The reader's look: its background image, night mode and multi-window changes, and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ReaderThemeTest extends ReaderTestBase {

    /** the sizes of the bitmaps the engine draws on the page */
    private List<String> drawnBitmaps() {
        // Records bitmaps instead of drawing them. The anonymous Canvas overrides only the
        // drawBitmap overload that takes source and destination rectangles, so bitmaps drawn
        // through other overloads are not listed. Each entry gives the bitmap size and then the
        // destination size: an 8x6 image stretched over a view of w by h reads "8x6 on wxh".
        final List<String> bitmaps = new ArrayList<>();
        // The backing bitmap matches the page view's size, so the view draws at its real
        // dimensions.
        Canvas canvas = new Canvas(Bitmap.createBitmap(fragment.bookView.getWidth(), fragment.bookView.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                bitmaps.add(bitmap.getWidth() + "x" + bitmap.getHeight() + " on " + dst.width() + "x" + dst.height());
            }
        };
        fragment.bookView.draw(canvas);
        return bitmaps;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command draws
    public void backgroundImage_pickedInTheLocalImageScreenBecomesThePageBackground() throws Exception {
        // Storage is reported mounted before the image is written under the root path, where the
        // picker is later expected to list it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File image = new File(LocalPathUtil.getRootPath(), "paper.png");
        image.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(image);
        // An odd 8 by 6 size makes this image recognisable in the drawn-bitmap record.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        open(book);
        // A tap in the middle of the page opens the menu; the later middle tap closes it again.
        tap(0.5f);
        click(R.string.read_menu_theme);
        click(window(900000002), APP.getString(R.string.window_custom_pick_image));
        // The picker fills its list asynchronously, so the test waits until the picker is on top
        // and has items.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.top() instanceof ActivityLocalImage && ((ActivityLocalImage) host.top()).fileAdapter.getCount() > 0;
            }
        });
        ActivityLocalImage picker = (ActivityLocalImage) host.top();
        // The reader's request is kept so its intent can be paired with the picker's result below.
        ShadowActivity.IntentForResult request = shadowOf(reader).getNextStartedActivityForResult();
        int position = 0;
        // Finds the written image's row by its path. The loop has no bound, so it relies on the
        // file being listed.
        while (!image.getPath().equals(((FileItem) picker.fileAdapter.getItem(position)).mPath)) {
            position++;
        }
        picker.listView.performItemClick(null, position, 0);
        assertTrue(picker.isFinishing());

        // the host hands the result back and brings the reader to the front
        shadowOf(reader).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        host.started.get(0).restart().resume();
        // Idling lets the work posted by the result and the resume run before the config is read.
        idle();
        assertTrue(ConfigMgr.getInstance().getReadConfig().mUseBgImg);
        assertEquals(image.getPath(), ConfigMgr.getInstance().getReadConfig().mBgImg);
        int w = fragment.bookView.getWidth();
        int h = fragment.bookView.getHeight();
        // Exactly one bitmap is drawn, and it is the 8x6 image scaled to fill the whole page view.
        assertEquals("[8x6 on " + w + "x" + h + "]", drawnBitmaps().toString());
        assertTrue("the text is drawn over it", drawnTexts().contains("第1章 Chapter 1"));
        tap(0.5f);
        assertNull("the page takes taps again: the menu goes", menu());
        tap(0.9f);
        // A tap on the right side moves from page 0 to page 1, which shows the reader has left
        // menu mode.
        assertEquals("and the page turns", 1, page());
    }

    @Test
    public void nightModeAndMultiWindowChanges_reLayTheReaderOutInPlace() throws Exception {
        open(book);
        // Turning to page 1 first means that staying on the same page after the change is a real
        // check, not just the default first page.
        tap(0.9f);
        List<String> before = drawnTexts();
        // The chapter's page count before the change, to be compared after the window shrinks.
        int pages = fragment.layoutCore.getChapPageCount(0);

        // the system turns to night: the reader takes it in place, on the same page
        Configuration night = new Configuration(reader.getResources().getConfiguration());
        // Only the night bit and the normal type are set, replacing whatever ui mode the copied
        // configuration had.
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        host.started.get(0).configurationChange(night);
        idle();
        // assertSame shows the same reader instance is still on top, so the change is handled in
        // place and the activity is not recreated.
        assertSame(reader, host.top());
        assertEquals(before, drawnTexts());

        // split screen with the menu open: the reader's window gets shorter and is laid out anew
        tap(0.5f);
        // The +h300dp qualifier shrinks the screen height in the resources. The multi-window
        // callback and the configuration change are then delivered, as the system would do in
        // split screen.
        RuntimeEnvironment.setQualifiers("+h300dp");
        shadowOf(reader).setInMultiWindowMode(true);
        reader.onMultiWindowModeChanged(true, reader.getResources().getConfiguration());
        host.started.get(0).configurationChange(reader.getResources().getConfiguration());
        idle();
        assertSame(reader, host.top());
        assertTrue(APP.isInMultiWindowMode);
        // The open menu is laid out again to the new, shorter page height.
        assertEquals(fragment.bookView.getHeight(), menu().getHeight());
        assertTrue("fewer lines a page, more pages", fragment.layoutCore.getChapPageCount(0) > pages);
        // The fourth drawn text is compared, so the reading position stays fixed even though the
        // page count changed.
        assertEquals("the same text heads the page", before.get(3), drawnTexts().get(3));
    }

    @After
    public void leaveMultiWindow() {
        // APP's multi-window fields are static and outlive a test, so they are cleared after each
        // one to keep later tests out of split mode.
        APP.isInMultiWindowMode = false;
        APP.isInMultiWindowBottom = false;
    }

    private static void press(int button) {
        ((AlertDialog) AppHost.dialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void dialogs_pluginUpdateAndChapterDeleteDoWhatTheirButtonsSay() throws Exception {
        open(book);
        // A baseline toast count, so the test can show that the negative button adds no toast.
        int toasts = ShadowToast.shownToastCount();
        fragment.showTtsUpdateDialog();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(AppHost.dialog());
        assertEquals(toasts, ShadowToast.shownToastCount());
        fragment.showTtsUpdateDialog();
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive button's request ends in the plugin_unavailable toast here, and the
        // assertion uses that toast as its sign.
        assertEquals("the plugin's page is asked for", APP.getString(R.string.plugin_unavailable), ShadowToast.getTextOfLatestToast());

        // The preference key is per book: the fixed prefix followed by the book id.
        String flag = "chapter_content_delete_dialog" + fragment.getBookId();
        File dir = new File(PATH.getSerializedEpubBookDir(fragment.getBookId()));
        dir.mkdirs();
        // One chapter file and one other file, to show that accepting removes the chapter file and
        // leaves the other file in the same directory.
        File chapter = new File(dir, "1.zycp");
        File other = new File(dir, "cover.jpg");
        assertTrue(chapter.createNewFile() && other.createNewFile());
        fragment.showChapterDeleteDialog();
        assertNull("offered only while the book's flag is set", AppHost.dialog());
        PreferenceStore.getInstance().setBoolean(flag, true);
        fragment.showChapterDeleteDialog();
        // Ticks the never-again option in the dialog's view before declining.
        click(AppHost.dialog().getWindow().getDecorView(), APP.getString(R.string.delete_content_never));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse("never again", PreferenceStore.getInstance().getBoolean(flag, false));
        assertTrue(chapter.exists());
        assertFalse(reader.isFinishing());

        // Reopening the book puts a fresh reader in front, since the first decline left the reader
        // running and this path finishes it.
        open(book);
        PreferenceStore.getInstance().setBoolean(flag, true);
        fragment.showChapterDeleteDialog();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(reader.isFinishing());
        assertFalse(chapter.exists());
        assertTrue(other.exists());
        // Accepting also clears the flag, so the dialog is not offered again.
        assertFalse(PreferenceStore.getInstance().getBoolean(flag, false));
    }
}
