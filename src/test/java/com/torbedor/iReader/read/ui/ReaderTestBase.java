/*
 * Gives the reader tests a host, a book and a set of user actions. setUp writes a three-chapter
 * .txt book and forgets any saved position for it; open starts the reader through BookOpener,
 * launches the recorded intent in the AppHost and keeps the activity and its BookBrowserFragment,
 * which nearly every other helper reads, so open must come first. Touches, keys and clicks go
 * through the activity, and each ends by running the main looper a second so posted work and
 * animations finish before an assert. Page contents are inspected by drawing the book view onto
 * canvases that record texts, fills and rectangles instead of pixels, and tearDown puts the shared
 * read config back to its defaults.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowControlTest;
import com.vellelor.iReader.ui.activity.AppHost;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import n6.BookOpener;

/** Opens the reader the way BookOpener does, with a .txt book the test writes, and acts as a user on it. */
public abstract class ReaderTestBase {


    /**
     * Launches activities from intents and turns the looper for waitFor; a new one is made for
     * each test.
     */
    protected AppHost host;
    /**
     * The book written in setUp; its path also keys the saved reading state deleted there.
     */
    protected File book;
    /**
     * Set by open and null until then; most helpers dereference it or the fragment.
     */
    protected Activity_BookBrowser_TXT reader;
    protected BookBrowserFragment fragment;

    @Before
    public void setUp() throws Exception {
        // the first-open guide was seen; the click debounce forgets an earlier test's clock
        SPHelperTemp.getInstance().setBoolean("guideNew12", true);
        WindowControlTest.forgetLastClick();
        host = new AppHost();
        // Three chapters, so the search and chapter jumps have targets beyond the first.
        book = writeBook("book.txt", 3);
        DBAdapter.getInstance().deleteBook(book.getPath()); // the database outlives a test: no saved position
    }

    @After
    public void tearDown() throws Exception {
        // the reading settings are kept in memory across tests: back to their defaults
        Config_Read defaults = new Config_Read();
        for (Field field : Config_Read.class.getFields()) {
            field.set(ConfigMgr.getInstance().getReadConfig(), field.get(defaults));
        }
        // Night mode lives in the general config, which the loop above leaves untouched.
        ConfigMgr.getInstance().getGeneralConfig().mEnableNight = false;
    }

    /** a book of chapters "第n章 ..." of three paragraphs each */
    protected File writeBook(String name, int chapters) throws Exception {
        // For chapters = 3 this gives 3 heading lines and 9 paragraph lines, such as "第2章 Chapter
        // 2" followed by "Paragraph 1 of chapter 2, where the reader turns pages.".
        StringBuilder text = new StringBuilder();
        for (int c = 1; c <= chapters; c++) {
            text.append("第").append(c).append("章 Chapter ").append(c).append('\n');
            for (int p = 1; p <= 3; p++) {
                text.append("Paragraph ").append(p).append(" of chapter ").append(c).append(", where the reader turns pages.\n");
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // Written as UTF-8, so the CJK characters of the headings are encoded as multi-byte
        // sequences.
        out.write(text.toString().getBytes("UTF-8"));
        out.close();
        return file;
    }

    protected void open(File file) throws Exception {
        // The start is only recorded by the shadow application; the host then launches the
        // recorded intent.
        BookOpener.open(file.getPath(), 0, 0, false, false, false, false, false, 0, 0, null, 0, null);
        reader = (Activity_BookBrowser_TXT) host.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        idle();
        // The idle lets the fragment attach and lay out before it is taken as the activity's first
        // fragment.
        fragment = (BookBrowserFragment) reader.getSupportFragmentManager().getFragments().get(0);
    }

    /** runs the main looper a second on (animations end, delayed posts run) */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected void touch(float x1, float x2, float y) {
        // All events share down time t, moves come 10 ms apart and the up 50 ms after the down;
        // when x1 equals x2 only down and up are sent, a tap.
        long t = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
        if (x1 != x2) {
            for (int i = 1; i <= 4; i++) {
                // Four moves each cover a quarter of the way, e.g. x1 = 100 and x2 = 300 give 150,
                // 200, 250 and 300.
                reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y, 0));
            }
        }
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, y, 0));
        idle();
    }

    /** a long press at from, a drag to to, the finger lifted */
    protected void select(PointF from, PointF to) {
        long t = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        // A second of looper time after the down lets the press count as a long one before the
        // drag begins.
        idle();
        // A new time base, because the idle moved the clock on.
        t = SystemClock.uptimeMillis();
        for (int i = 1; i <= 4; i++) {
            reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    from.x + (to.x - from.x) * i / 4, from.y + (to.y - from.y) * i / 4, 0));
        }
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to.x, to.y, 0));
        idle();
    }

    /** a tap at a share of the page's width, in the page's free band (between the menu's bars when it shows) */
    protected void tap(float xShare) {
        // Without the menu the band is the whole book view; with it, the band lies between the
        // title bar's bottom and the bottom bar's top, so the tap hits the page and not a bar.
        int top = 0;
        int bottom = fragment.bookView.getHeight();
        ReadMenu_Bar menu = menu();
        if (menu != null) {
            top = menu.mTitleBarLayout.getBottom();
            bottom = menu.mButtomLayout.getTop();
        }
        float x = fragment.bookView.getWidth() * xShare;
        // y is the band's middle, e.g. bars ending at 120 and starting at 1800 give 960.
        touch(x, x, (top + bottom) / 2f);
    }

    protected void key(int code) {
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    protected ReadMenu_Bar menu() {
        // Null when the menu is not showing, which tap checks for.
        return (ReadMenu_Bar) fragment.mControl.getWindow(WindowControl.ID_MENU);
    }

    protected int chapter() {
        return fragment.layoutCore.getChapIndexCur();
    }

    protected int page() {
        return fragment.layoutCore.getPageIndexCur();
    }

    /** taps the view shown in root that has this text (or its clickable parent) */
    protected static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        // Walks up to the first clickable ancestor, since the matching text may sit inside a
        // clickable row.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    protected void click(int textId) {
        // Searches the whole activity window, for texts in the menu bars rather than in a control
        // window.
        click(reader.getWindow().getDecorView(), APP.getString(textId));
    }

    protected <T extends View> T window(int id) {
        // An unchecked cast to whatever type the caller assigns; a null result is how the tests
        // see that a window closed.
        return (T) fragment.mControl.getWindow(id);
    }

    protected static <T extends View> T findType(View view, Class<T> type) {
        // Depth-first in child order, and the root itself can match.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = findType(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** the user drags the seek bar (of a Line_SeekBar in root) to the bar's position */
    protected static void seek(View root, int value) {
        SeekBar bar = findType(root, SeekBar.class);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called by hand,
        // as a lifted finger would call it.
        bar.setProgress(value);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
    }

    /** the shown TextView with this text in the view tree, or null */
    public static View find(View view, String text) {
        // Matches the whole text exactly and only on shown views, so hidden copies of the same
        // label are skipped.
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** the texts the engine draws on the page, after its background colour */
    protected List<String> drawnTexts() {
        final List<String> texts = new ArrayList<>();
        // A canvas over a blank bitmap of the view's size records the calls; draw replays the view
        // into it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(fragment.bookView.getWidth(), fragment.bookView.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }

            @Override
            public void drawColor(int color) {
                // Fills go into the same list as hex strings, so a fill comes before the texts
                // drawn over it.
                texts.add(Integer.toHexString(color));
            }
        };
        fragment.bookView.draw(canvas);
        return texts;
    }

    /** the middle of the word's first character in the first drawn line that holds it, measured at the size the reader lays the text out with */
    protected PointF at(final String word) {
        final PointF at = new PointF(-1, -1);
        final Paint measure = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The font size comes from the render config, so the measure matches the size the page is
        // laid out with.
        measure.setTextSize(ConfigMgr.getInstance().getReadConfig().buildRenderConfig().getFontSize());
        Canvas canvas = new Canvas(Bitmap.createBitmap(fragment.bookView.getWidth(), fragment.bookView.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                int i = text.indexOf(word);
                if (at.y < 0 && i >= 0) {
                    // Only the first line that holds word sets the point; x averages the widths
                    // before and through its first character (e.g. 100 and 120 give x + 110), and
                    // y sits half the text size above the baseline.
                    at.set(x + (measure.measureText(text, 0, i) + measure.measureText(text, 0, i + 1)) / 2, y - measure.getTextSize() / 2);
                }
            }
        };
        fragment.bookView.draw(canvas);
        // Fails when the word was never drawn, listing what was drawn.
        assertTrue(word + " is drawn: " + drawnTexts(), at.y > 0);
        return at;
    }

    /** the colours of the rectangles the engine draws on the page (highlights, search hits) */
    protected List<Integer> drawnRectColors() {
        final List<Integer> colors = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(fragment.bookView.getWidth(), fragment.bookView.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                colors.add(paint.getColor());
            }
        };
        fragment.bookView.draw(canvas);
        return colors;
    }

    /** the purchase page was asked for: it opens and closes unpaid */
    protected void orderPageClosesUnpaid() throws Exception {
        // The order page must be the next started activity, and once launched it must be finishing
        // with RESULT_CANCELED.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityFee.class.getName(), next.getComponent().getClassName());
        Activity page = host.launch(next);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }

    /** runs the main looper, as the host does, until done (work on the app's own threads) */
    protected void waitFor(Callable<Boolean> done) throws Exception {
        // runUntil turns the looper until done returns true, for at most 10000 ms; a false result
        // fails the test.
        assertTrue(host.runUntil(done, 10000));
    }
}
