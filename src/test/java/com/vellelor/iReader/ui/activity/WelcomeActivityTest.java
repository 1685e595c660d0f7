/*
 * Drives WelcomeActivity through AppHost the way a launcher or link would start it. The tests
 * check the agreement dialogs, the permission answer, the start-up work on the app's threads and
 * the activity opened next. They share static state (the agreement dialog type, the shelf's
 * running flag and the night setting), which tearDown puts back only after the app's threads are
 * joined. Handler messages 110 and 2 are also sent straight to the activity's handler.
 */
package com.vellelor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.nocket.service.NocketService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import t1.AgreementDialogs;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        // Joined first, so no start-up thread that is still running writes to the state reset
        // below.
        host.joinAppThreads();
        ActivityBookShelf.isRunning = false;
        AgreementDialogs.dialogType = 0;
        ConfigMgr.getInstance().getGeneralConfig().mEnableNight = false;
    }

    private Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(host.app, WelcomeActivity.class.getName());
    }

    /** A start after the agreement was accepted and permissions granted. */
    private void agreedBefore() {
        // Marks the agreement accepted and grants storage reading, so the launch starts as one
        // made after both were done.
        AgreementDialogs.agree();
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * True once an activity of the given type is on top, within 10 s of real time.
     */
    private boolean runUntilTop(final Class<? extends Activity> type) throws Exception {
        return host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(host.top());
            }
        }, 10000);
    }

    /**
     * A dialog must be showing; the idle runs what the click posts on the main looper.
     */
    private void tap(int button) {
        Dialog dialog = AppHost.dialog();
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void coldStart_agreement_permission_startupWork_thenShelf() throws Exception {
        final WelcomeActivity welcome = (WelcomeActivity) host.launch(launcher().putExtra("from", "icon"));
        assertTrue("first start: no ad view", welcome.splashView instanceof WelcomeAdViewDummy);
        assertNotNull("privacy dialog", AppHost.dialog());
        // Message 15, sent while the agreement dialog is up, must not let the start go on:
        // launched stays false.
        welcome.getHandler3().sendEmptyMessage(15);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("gate holds while the agreement is due", welcome.launched);

        // The positive button accepts the agreement; the host grants the permission request and
        // the start reaches the shelf.
        tap(android.R.id.button1);
        assertTrue(runUntilTop(ActivityBookShelf.class));
        assertTrue(Account.getInstance().isPrivacyAgreed());
        Intent shelf = host.top().getIntent();
        // Only the two flags are masked in, so other flags on the shelf intent don't matter; the
        // launch's from extra is passed on.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                shelf.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        assertEquals("icon", shelf.getStringExtra("from"));
        assertTrue(ActivityBookShelf.isRunning);

        // Once the app's threads end, both font files exist and the push service has been started
        // with do_command 1.
        host.joinAppThreads();
        assertTrue(new File(PATH.getFontDir() + "FZYouH.ttf").isFile());
        assertTrue(new File(PATH.getFontDir() + "Noto Serif.ttf").isFile());
        Intent push = shadowOf(host.app).getNextStartedService();
        assertEquals(NocketService.class.getName(), push.getComponent().getClassName());
        assertEquals(1, push.getIntExtra("do_command", 0));
        // The welcome activity finishes by itself; 5 s of real time is allowed.
        assertTrue("welcome finishes 1 s later", host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return welcome.isFinishing();
            }
        }, 5000));
    }

    @Test
    public void disagree_isStored_startGoesOn_evenWithPermissionDenied() throws Exception {
        // The host denies the permission request and the negative button refuses the agreement;
        // the shelf still opens, and the refusal is stored.
        host.grant = false;
        host.launch(launcher());
        tap(android.R.id.button2);
        assertTrue(runUntilTop(ActivityBookShelf.class));
        assertTrue(SPHelperTemp.getInstance().getBoolean("net_warn_disagree_key", false));
        assertFalse(AgreementDialogs.isAgreed());

        host.joinAppThreads();
        // The shelf flag is cleared before launching again; with the refusal stored, the second
        // start shows no dialog.
        ActivityBookShelf.isRunning = false;
        host.launch(launcher());
        assertNull("a refusal is not asked again", AppHost.dialog());
    }

    @Test
    public void confirmDialog_cancelFinishes_okAgreesOnlyWhenTicked() throws Exception {
        // Dialog type 1: here the negative button finishes the welcome activity at once.
        AgreementDialogs.dialogType = 1;
        Activity first = host.launch(launcher());
        tap(android.R.id.button2);
        assertTrue(first.isFinishing());

        host.launch(launcher());
        // The positive button without the box ticked goes on to the shelf but leaves the agreement
        // not accepted.
        tap(android.R.id.button1);
        assertFalse(AgreementDialogs.isAgreed());
        assertTrue(runUntilTop(ActivityBookShelf.class));

        host.launch(launcher());
        ((CheckBox) ((ViewGroup) AppHost.dialog().findViewById(android.R.id.custom)).getChildAt(0)).setChecked(true);
        tap(android.R.id.button1);
        assertTrue(AgreementDialogs.isAgreed());
    }

    @Test
    public void repeatStart_adViewWithoutAd_pushOff_pushIdCancelled_signInRefused() throws Exception {
        agreedBefore();
        // With the agreement and a stored version code, the splash is WelcomeAdView rather than
        // the dummy.
        SPHelper.getInstance().setInt("iReader_version_code", 1);
        SPHelperTemp.getInstance().setBoolean("nocket_switch", false);
        // Notification 7 is posted so that the pushId extra "7" can be seen to cancel it: none
        // remain at the end.
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(7, new Notification());
        Intent intent = launcher().putExtra("pushId", "7").putExtra("alipay_user_id", "u1").putExtra("auth_code", "c1");

        WelcomeActivity welcome = (WelcomeActivity) host.launch(intent);
        assertTrue(welcome.splashView instanceof WelcomeAdView);
        // sent to the background during the start-up work, it comes back without running it twice
        host.started.get(0).pause().stop();
        host.joinAppThreads();
        host.started.get(0).start().resume();
        assertTrue(runUntilTop(ActivityBookShelf.class));
        host.joinAppThreads();
        shadowOf(Looper.getMainLooper()).idle();
        // With nocket_switch off, no service is started.
        assertNull("push switch off", shadowOf(host.app).getNextStartedService());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(host.app.getString(com.syhzx.wyxiaoshuo.R.string.alipay_login_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void schemeLink_withoutShelf_opensItsTargetInsteadOfTheShelf() throws Exception {
        agreedBefore();
        // The link's path query parameter becomes the reader's BookPathName, and no shelf activity
        // is launched at any point.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ireader://book?path=/books/a.txt"))
                .setClassName(host.app, WelcomeActivity.class.getName());
        WelcomeActivity welcome = (WelcomeActivity) host.launch(link);
        assertTrue(welcome.isSchemeLaunch);
        assertTrue(runUntilTop(Activity_BookBrowser_TXT.class));
        assertEquals("/books/a.txt", host.top().getIntent().getStringExtra("BookPathName"));
        for (int i = 0; i < host.started.size(); i++) {
            assertFalse(host.started.get(i).get() instanceof ActivityBookShelf);
        }
    }

    @Test
    public void message110_opensTheBook() {
        // Built only, with no lifecycle; the handler alone takes the message.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).get();
        Message msg = Message.obtain(welcome.getHandler3(), 110);
        Bundle data = new Bundle();
        data.putString("BookPathName", "/books/b.txt");
        data.putInt("BookId", 12);
        data.putInt(Activity_BookBrowser_TXT.KEY_START, 3);
        msg.setData(data);
        msg.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        // No host launches anything here, so the intent is read from the application's
        // started-activity queue.
        Intent reader = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), reader.getComponent().getClassName());
        assertEquals("/books/b.txt", reader.getStringExtra("BookPathName"));
        assertEquals(12, reader.getIntExtra("BookId", 0));
        assertEquals(3, reader.getIntExtra(Activity_BookBrowser_TXT.KEY_START, 0));
        // The static flag shows the reader was opened from the welcome handler.
        assertTrue(Activity_BookBrowser_TXT.fromWelcome);
    }

    @Test
    public void message2_toast_backSwallowed_nightChangeDimsSplash() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher()).create().get();
        // Message 2 shows its object as a toast.
        welcome.getHandler3().obtainMessage(2, "hello").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // The back key is consumed: dispatchKeyEvent returns true.
        assertTrue(welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        ConfigMgr.getInstance().getGeneralConfig().mEnableNight = true;
        GlobalObserver.getInstance().notifyNightChanged();
        // Half a second of looper time lets the night change reach the splash cover, which ends at
        // alpha 0.5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0.5f, ((WelcomeAdViewDummy) welcome.splashView).nightCover.getAlpha(), 0.01f);
    }
}
