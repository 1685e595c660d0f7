/*
 * Creates the reader fragment only on a fresh start, with arguments merged from the intent's
 * extras; after recreation, onAttachFragment picks up the restored fragment. Messages, keys,
 * touches and back presses go to the fragment first, and the activity handles them only when the
 * fragment declines or is absent. Keeping the screen on works by setting FLAG_KEEP_SCREEN_ON and
 * posting mOffScreenRunnable after mScreenTimeOut to clear it, unless mForceScreenOn is set.
 * restScreenOn restarts that countdown, and release cancels it. Brightness is written to the
 * window's attributes, either from the reading settings or left to the system.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.io.File;

import n6.BookOpener;

/**
 * The reader's screen (its title is the opened book's file name, it has no title bar): it hosts the reader
 * (BookBrowserFragment) with the arguments of its intent (as BookOpener.open and the welcome
 * screen's message 110 give them). It hands the reader its keys, touches and messages, and keeps
 * the screen on, the brightness and the status bar as the reader asks.
 */
public class Activity_BookBrowser_TXT extends ActivityBase {

    /** Extras that n6.BookOpener passes on. */
    public static final String KEY_FLAG = "key_flag";
    /**
     * buildArguments reads this as the fragment's page index.
     */
    public static final String KEY_START = "key_start";
    public static final String KEY_END = "key_end";
    public static final String KEY_SOURCE = "key_source";
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_EXTRA = "key_extra";

    /** Set when the welcome screen opens the book. */
    public static boolean fromWelcome;

    /** The reader fragment's arguments. */
    public static final String ARG_BOOK_PATH = "bookPath";
    public static final String ARG_BOOK_ID = "bookId";
    public static final String ARG_CHAPTER_INDEX = "chapterIndex";
    public static final String ARG_PAGE_INDEX = "pageIndex";
    public static final String ARG_SKIP_RESTORE = "skipRestore";
    public static final String ARG_HIDE_SHELF = "hideShelf";
    public static final String ARG_FROM_SHELF = "fromShelf";
    public static final String ARG_GROUP_NAME = "groupName";
    /** set when the book is to open at ARG_CHAPTER_INDEX instead of its saved position (one-shot) */
    public static boolean FLAG_RESTORE_POSITION;

    /** the system's screen-off timeout in ms; the screen stays on this long after the last use */
    public int mScreenTimeOut = 60000;
    /** the reader keeps the screen on (reading aloud, auto scroll) */
    public boolean mForceScreenOn;
    /**
     * The flag is checked again when the runnable runs, so setting mForceScreenOn after it was
     * posted still keeps the screen on.
     */
    public final Runnable mOffScreenRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mForceScreenOn) {
                offScreenOn();
            }
        }
    };
    /**
     * Set on creation or by onAttachFragment; it may be null before either, and every delegating
     * method checks for that.
     */
    private BaseFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("BookPathName");
        if (path != null) {
            setTitle(new File(path).getName());
        }
        try {
            // If the setting is missing, the 60-second default stays.
            mScreenTimeOut = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            LOG.e(e);
        }
        // On recreation the fragment manager restores the fragment itself; adding another here
        // would stack two readers.
        if (savedInstanceState == null) {
            mFragment = new BookBrowserFragment();
            mFragment.setArguments(buildArguments(getIntent()));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commit();
        }
    }

    /** the reader's arguments from BookOpener's extras (ChapID is 1-based, 0 = the saved position) */
    static Bundle buildArguments(Intent intent) {
        Bundle args = new Bundle();
        int bookId = intent.getIntExtra("BookId", 0);
        int chapId = intent.getIntExtra("ChapID", 0);
        args.putString(ARG_BOOK_PATH, intent.getStringExtra("BookPathName"));
        // A non-positive id becomes an empty string.
        args.putString(ARG_BOOK_ID, bookId > 0 ? String.valueOf(bookId) : "");
        // Converts 1-based to 0-based: ChapID 3 gives chapter 2, and 0 (the saved position) gives
        // -1.
        args.putInt(ARG_CHAPTER_INDEX, chapId - 1);
        args.putBoolean(ARG_FROM_SHELF, intent.getBooleanExtra("FromShelf", false));
        args.putBoolean(ARG_HIDE_SHELF, intent.getBooleanExtra("FromWeb", false));
        args.putInt(ARG_PAGE_INDEX, intent.getIntExtra(KEY_START, 0));
        if (intent.getExtras() != null) {
            // All extras are copied afterwards, so an extra whose key matches an argument name
            // overrides the value set above.
            args.putAll(intent.getExtras());
        }
        // A static flag shared with the fragment. Every intent sets it, and it is true only when a
        // chapter was requested.
        FLAG_RESTORE_POSITION = chapId > 0;
        return args;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof BaseFragment) {
            mFragment = (BaseFragment) fragment;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The message counts as unhandled when no fragment is attached.
        return mFragment != null && mFragment.handleMessage(msg);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The fragment sees the event first; super runs only if the fragment returns false.
        return (mFragment != null && mFragment.dispatchKeyEvent(event)) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return (mFragment != null && mFragment.dispatchTouchEvent(event)) || super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (mFragment != null && mFragment.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return (mFragment != null && mFragment.onKeyUp(keyCode, event)) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // super finishes the screen only when the fragment does not consume the back press.
        if (mFragment == null || !mFragment.onBackPress()) {
            super.onBackPressed();
        }
    }

    /** the reader opened its book: the screen stays on while it is used */
    public void onBookOpened() {
        restScreenOn();
    }

    /** opens the book again in a new reader */
    public void openBook(int bookId, String path) {
        // Finishes this screen first, then starts a fresh reader with only the path and id; every
        // other option is off or zero.
        finish();
        BookOpener.open(path, bookId, 0, false, false, false, false, false, 0, 0, null, 0, null);
    }

    public void release() {
        // The pending timeout is cancelled before the flag is cleared, so nothing fires later.
        getHandler().removeCallbacks(mOffScreenRunnable);
        offScreenOn();
    }

    public boolean isScreenPortrait() {
        // Any orientation other than landscape, including undefined, counts as portrait.
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isInMultiWindow() {
        // Multi-window mode exists from API 24 (N), so older devices always report false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode();
    }

    public void setScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void offScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** keeps the screen on for the system's timeout from now */
    public void restScreenOn() {
        setScreenOn();
        // Removing before reposting keeps a single pending timeout, so each call restarts the
        // countdown instead of stacking another.
        getHandler().removeCallbacks(mOffScreenRunnable);
        // With mForceScreenOn set, the flag stays until release or offScreenOn clears it.
        if (!mForceScreenOn) {
            getHandler().postDelayed(mOffScreenRunnable, mScreenTimeOut);
        }
    }

    public void showSystemStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void hideSystemStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** the brightness of the reading settings (day or night), or the system's when automatic */
    public void setBrightnessToConfig() {
        Config_Read cr = ConfigMgr.getInstance().getReadConfig();
        boolean night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        boolean auto = night ? cr.mEnableAutoBrightnessForNight : cr.mEnableAutoBrightness;
        // Manual brightness is floored at 0.01, so a stored 0 or a negative value never reaches
        // the window. BRIGHTNESS_OVERRIDE_NONE hands control back to the system.
        setBrightness(auto ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.max(0.01f, night ? cr.mBrightnessForNight : cr.mBrightness));
    }

    public void setBrightnessToSystem() {
        setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    private void setBrightness(float brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness;
        // The window applies the new brightness only when setAttributes is called.
        getWindow().setAttributes(lp);
    }

    /** a progress dialog shown while the listen window is up would keep the navigation bar hidden (none is hidden here) */
    public void setProgressDialogNeedHideNavBar(boolean hide) {
    }
}
