/*
 * Base activity that the app's screens extend. onCreate builds the WindowControl and sets the
 * status bar colour from getStatusBarBgColor, and the lifecycle callbacks copy orientation and
 * multi-window state into APP's static fields. Messages posted through getHandler run on the main
 * thread and go first to handleMessage, then to onHandleMessage when that returns false. When
 * content is set, a view with id public_top_toolbar gets its navigation and menu clicks wired to
 * overridable methods, and then assembleToolbar runs. Permission and activity results are passed
 * on to PermissionHelper and Share.
 */
package com.torbedor.iReader.app.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toolbar;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.window.WindowControl;

import p6.PermissionHelper;

/**
 * Base screen: a handler whose messages go to handleMessage, the windows shown over the screen
 * (mControl), and the toolbar of a layout that has one (id public_top_toolbar).
 */
public class ActivityBase extends FragmentActivity {
    public WindowControl mControl;
    public Toolbar mToolbar;
    /**
     * Only stored by setDialogParam; subclasses read it.
     */
    public int mDialogParam;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mControl = new WindowControl(this);
        // getStatusBarBgColor by default returns the window's current colour, so this line changes
        // nothing unless a subclass overrides it.
        getWindow().setStatusBarColor(getStatusBarBgColor());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Anything other than landscape, an undefined orientation included, counts as portrait.
        APP.isScreenPortrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // set first: the screen's fragments hear the change inside super
        APP.isScreenPortrait = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        APP.isInMultiWindowMode = isInMultiWindowMode;
        int[] location = new int[2];
        getWindow().getDecorView().getLocationOnScreen(location);
        // A window whose decor view starts below the screen's top (y > 0) is taken as the lower
        // part of a split; outside multi-window mode this is always false.
        APP.isInMultiWindowBottom = isInMultiWindowMode && location[1] > 0;
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    public Handler getHandler() {
        if (mHandler == null) {
            // Created on first use and bound to the main looper, so messages run on the UI thread
            // whichever thread posts them.
            mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (!ActivityBase.this.handleMessage(msg)) {
                        onHandleMessage(msg);
                    }
                    // Returning true marks the message as consumed, so the Handler's own
                    // handleMessage is never reached for it.
                    return true;
                }
            });
        }
        return mHandler;
    }

    /** A message to this screen's handler; true when it was handled. */
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // super runs first so fragments get their result; PermissionHelper then sees every result,
        // whatever the request code.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /** A message that handleMessage left. */
    public void onHandleMessage(Message msg) {
    }

    /** Colour of the status bar over this screen. */
    public int getStatusBarBgColor() {
        // Default: keep the window's current colour.
        return getWindow().getStatusBarColor();
    }

    /** Space kept above the content (e.g. under a see-through status bar). */
    public int getContentPaddingTop() {
        return 0;
    }

    /** Whether a swipe may close this screen. */
    public boolean isEnableGuesture() {
        return true;
    }

    /** Dismisses the dialogs shown over this screen. */
    public void tryDismissDialog() {
        APP.dismissDialogs(this);
    }

    /** Kind of the dialog the screen shows next (1 = a progress dialog). */
    public void setDialogParam(int param) {
        mDialogParam = param;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View bar = findViewById(R.id.public_top_toolbar);
        // instanceof also rules out null, so a layout without that id, or with another kind of
        // view under it, leaves mToolbar unset and assembleToolbar is not called.
        if (bar instanceof Toolbar) {
            mToolbar = (Toolbar) bar;
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavigationClick(v);
                }
            });
            mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return onToolMenuItemClick(item);
                }
            });
            // Called after both listeners are in place, so the menu a subclass adds already sends
            // its clicks to onToolMenuItemClick.
            assembleToolbar();
        }
    }

    /** Sets the toolbar's title and menu. */
    public void assembleToolbar() {
    }

    public void onNavigationClick(View v) {
        // By default the navigation button closes the screen.
        finish();
    }

    public boolean onToolMenuItemClick(MenuItem item) {
        // false: the item is left unhandled.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A share app's answer (QQ) goes to the share in progress.
        Share.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /** APP's progress dialog is up */
    public boolean isDialogProgressShown() {
        return APP.isProgressDialogShowing();
    }

    private com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController mAlertDialogController;

    /** The controller of this screen's alert dialogs. */
    public com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController getAlertDialogController() {
        // Built on first use; one controller per screen instance.
        if (mAlertDialogController == null) {
            mAlertDialogController = new com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController();
        }
        return mAlertDialogController;
    }

    /** The device shows a navigation bar on screen (the system's config_showNavigationBar). */
    public boolean phoneHasNav() {
        int id = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        // getIdentifier returns 0 when the system resource does not exist, and the answer is then
        // false.
        return id > 0 && getResources().getBoolean(id);
    }
}
