/*
 * Shows the launch splash screen and decides whether an opening ad may appear. It then runs the
 * privacy agreement and startup permission steps, and does app start-up work on a background
 * thread before handing off to the bookshelf or to a scheme target. Progress is kept in two bit
 * sets: requiredFlags collects the steps this launch must wait for, and doneFlags records the ones
 * that have finished. Each finishing step sends message 15, and dispatchMessage launches only when
 * every required bit is done, the activity is not stopped and the ad was not clicked. The call
 * order runs onCreate, then onAttachedToWindow, then showAgreementIfNeeded, then startBookshelf,
 * then the start-up thread. Resource, theme, class loader, inflater and service calls are
 * redirected to the application's objects.
 */
package com.vellelor.iReader.ui.activity;

import a9.AppStartHelper;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import b7.AlipayLoginListener;
import b7.AlipayLoginRequest;
import startup.StartupHelper;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.polyeye.PolyEyeTool;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.module.idriver.ad.ISplashView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.nocket.service.NocketService;

import h7.FontManager;
import h7.ReadStatistics;

import java.lang.reflect.Field;
import java.util.Set;

import le.MessageHelper;

import n6.BookOpener;

import od.DeviceConfig;
import util.StringUtils;

import p6.PermissionHelper;

import pc.AppLifecycleHooks;

import pd.StatusBarStyler;

import t1.AgreementDialogs;

import t7.SchemeUtils;

import t9.InitTasks;

import yb.FileMd5Helper;

import g7.AdStatistics;

import i7.EventBus;

import ob.IntentWrapper;

// 欢迎页 - 带启动图广告SplashView
public class WelcomeActivity extends Activity implements GlobalObserver.NightChangeObserver {

    public static final String EXTRA_NEED_START_BOOKSHELF = "needStartBookShelf";
    /**
     * Static and shared by every instance; onPause sets it to true and onResume sets it back to
     * false.
     */
    public static boolean isPaused;

    /**
     * Each flag is a distinct power of two (1, 2, 4, 8), so the flags can be OR-ed into
     * requiredFlags and doneFlags and tested one at a time with a mask.
     */
    public static final int FLAG_ALIPAY_LOGIN = 1;
    public static final int FLAG_AD_LOADED = 1 << 1;
    public static final int FLAG_STARTUP_DONE = 1 << 2;
    public static final int FLAG_AGREEMENT_DONE = 1 << 3;

    /**
     * The launch gate is (doneFlags & requiredFlags) == requiredFlags. For example, with
     * requiredFlags = STARTUP|AD = 6 and doneFlags = 4, the masked value is 4, so the gate waits;
     * once the ad finishes, doneFlags becomes 6 and the gate passes. Bits that are done but not
     * required are ignored.
     */
    public int doneFlags = 0;
    public int requiredFlags = 0;
    /**
     * Set in onStop and cleared in onStart and onCreate. dispatchMessage refuses to launch while
     * it is true, and onStart uses it to restart the flow.
     */
    public boolean stopped;

    public ISplashView splashView;
    public boolean isSchemeLaunch = false;
    /**
     * Starts as the activity's own intent. The start-up thread reads its data, extras and login
     * values, then replaces it with the bookshelf intent before sending message 15, so the launch
     * always sees the replaced intent.
     */
    public Intent launchIntent;
    public boolean enableSplash;
    /**
     * Guards dispatchMessage so the target page is started at most once, even if message 15
     * arrives again after the gate has passed.
     */
    public boolean launched;
    /**
     * Created when the activity is constructed and forwards every message to dispatchMessage; the
     * splash views receive this same handler in onCreate.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            WelcomeActivity.this.dispatchMessage(msg);
        }
    };

    /**
     * Login callbacks: both onComplete and onResult mark FLAG_ALIPAY_LOGIN done and resend message
     * 15, so the launch continues whatever the login outcome.
     */
    public AlipayLoginListener alipayListener = new AlipayLoginListener() {

        @Override
        public void onComplete() {
            doneFlags |= FLAG_ALIPAY_LOGIN;
            handler.sendEmptyMessage(15);
        }

        @Override
        public void onResult(boolean isSuccess, int errCode) {
            String tip = (isSuccess ? APP.getString(R.string.alipay_login_success) : APP
                    .getString(R.string.alipay_login_failed));
            doneFlags |= FLAG_ALIPAY_LOGIN;
            APP.showToast(tip);
            handler.sendEmptyMessage(15);
        }

        @Override
        public void onAlipayRequired() {
            APP.showToast(APP.getString(R.string.use_alipay));
        }
    };
    /**
     * Called after the startup permission request; startBookshelf runs whether or not the
     * permissions were granted, after PermissionHelper.onDenied when they were refused.
     */
    public PermissionHelper.PermissionListener permissionListener = new PermissionHelper.PermissionListener() {

        @Override
        public void onRequested(boolean isGrant) {
            if (!isGrant) {
                PermissionHelper.onDenied();
            }
            startBookshelf();
        }
    };
    public AlertDialogController dialogController;
    /**
     * Last application Resources pushed into the contexts; getTheme compares against it to detect
     * a change.
     */
    public Resources cachedResources = null;
    /**
     * The field lookup in getClassLoader runs only once, and its result, possibly null, is cached
     * in classLoaderField.
     */
    public boolean classLoaderHooked = false;
    public Field classLoaderField = null;

    /**
     * Does nothing unless both values are non-empty, the same test the start-up thread uses to
     * require FLAG_ALIPAY_LOGIN; the callbacks go to alipayListener.
     */
    private void requestAlipayLogin(String userId, String authCode) {
        if (!StringUtils.isEmpty(userId) && !StringUtils.isEmpty(authCode)) {
            AlipayLoginRequest request = new AlipayLoginRequest();
            request.setParams("alipay", 1, userId, authCode, "0");
            request.start(alipayListener);
        }
    }

    /**
     * Installs an asset font once: when the target file already exists in the font directory it
     * returns true at once. Otherwise it copies to a cache path, renames into place and registers
     * the font by MD5. It returns false when the copy reports -1 or anything throws.
     */
    private boolean copyFontFromAssets(String assetFontName, String assetCacheName, String assetSourceName, int fontType) {
        String targetPath = PATH.getFontDir() + assetSourceName;
        String cachePath = PATH.getCacheDir() + assetCacheName;
        String md5;

        if (!FILE.isExist(targetPath)) {
            try {
                // Removes any leftover cache file, so the copy starts from an empty target.
                FILE.delete(cachePath);

                // 删除原字体 并copy
                if (FILE.copy(getResources().getAssets().open(assetFontName), cachePath) != -1) {
                    // The asset is written under the cache name first and moved only after the
                    // copy succeeds, so the font directory never holds a half-written file.
                    FILE.rename(cachePath, targetPath);

                    FileMd5Helper md5Utils = new FileMd5Helper();
                    md5 = md5Utils.getMd5(targetPath);
                    // The MD5 of the installed file is the registry key, so the same font content
                    // installed under another path is not added a second time.
                    if (!FontManager.getInstance().contains(md5)) {
                        // 只有新装的字体才要注册
                        TypefaceManager.getInstance().addNewFont(targetPath);
                        FontManager.getInstance().add(md5, targetPath, fontType);
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs on the main thread once the agreement and permission steps are done. It loads device
     * and account state, registers the ad requirement, then hands the remaining start-up work to a
     * new thread; PolyEyeTool.resetShowPolyEyes at the end runs without waiting for that thread.
     */
    private void startBookshelf() {
        Device.init();
        Account.getInstance().load(APP.getAppContext(), null);

        if (enableSplash) {
            //启动图广告
            APP.initAdManager();
            // The ad bit is required only when a splash ad is allowed. If loadAd returns false at
            // once, the bit is marked done immediately so the gate does not wait for an ad that
            // will never report.
            requiredFlags |= FLAG_AD_LOADED;
            if (!splashView.loadAd()) {
                doneFlags |= FLAG_AD_LOADED;
            }
        } else {
            // 没有启动图广告时，等书架页获得焦点后再初始化广告
            EventBus.getInstance().post("group_id_activitybookshelf_onwindowfocuschanged", new Runnable() {
                @Override
                public void run() {
                    APP.initAdManager();
                }
            });
        }

        final String KEY_UZIP_FZYH = "KEY_UZIP_FZYH";
        final String KEY_UZIP_NotoSerif = "KEY_UZIP_NotoSerif";

        // Background start-up work. It builds the bookshelf intent and sets FLAG_STARTUP_DONE,
        // then queues the launch check; the slower work (service start, fonts, download cleanup,
        // init tasks) follows at the lowest thread priority.
        new Thread(new Runnable() {

            @Override
            public void run() {
                android.net.Uri iReaderUri = null;
                Bundle extrasBundle = null;
                int notificationId;
                boolean hasAlipayAuth = false;
                String alipayUserId = "";
                String authCode = "";

                if (launchIntent != null) {
                    iReaderUri = launchIntent.getData();
                    extrasBundle = launchIntent.getExtras();

                    alipayUserId = launchIntent.getStringExtra("alipay_user_id");
                    authCode = launchIntent.getStringExtra("auth_code");
                }

                // The new intent keeps the original data URI and extras, so deep-link data and
                // push extras reach the bookshelf.
                launchIntent = new Intent(WelcomeActivity.this, ActivityBookShelf.class);

                if (iReaderUri != null) {
                    launchIntent.setData(iReaderUri);
                }

                if (extrasBundle != null) {
                    launchIntent.putExtras(extrasBundle);
                }

                // CLEAR_TOP together with SINGLE_TOP reuses an existing bookshelf instance at the
                // top instead of creating another one on the stack.
                int intentFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
                intentFlags |= Intent.FLAG_ACTIVITY_SINGLE_TOP;
                launchIntent.addFlags(intentFlags);

                APP.initAPPOnWelcome();
                // Both user id and auth code must be non-empty. The launch then also waits for the
                // login callback, and StartupHelper.run is skipped. The requirement is added before
                // the message below, so its gate check waits for the login.
                boolean needsAlipayLogin = !StringUtils.isEmpty(alipayUserId) && !StringUtils.isEmpty(authCode);
                if (needsAlipayLogin) {
                    requiredFlags |= FLAG_ALIPAY_LOGIN;
                    hasAlipayAuth = true;
                }
                doneFlags |= FLAG_STARTUP_DONE;
                Message msg = Message.obtain();
                msg.what = 15;
                // Sent to the front of the queue, so the launch check runs before other pending
                // main-thread messages. If no ad or login is required, the launch can happen while
                // the rest of this thread is still running.
                handler.sendMessageAtFrontOfQueue(msg);

                LOG.time("welcome start Bookshelf");
                // Everything after this point is start-up work the launch does not wait for, so it
                // is demoted below the UI thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
                try {
                    Thread.yield();
                } catch (Throwable e) {
                    // do nothing
                }
                // The service is started only when the preference is true, and a missing
                // preference counts as true. Failures to start it are logged and do not stop the
                // thread.
                if (SPHelperTemp.getInstance().getBoolean("nocket_switch", true)) {
                    Intent nocketIntent = new Intent(getApplicationContext(), NocketService.class);
                    nocketIntent.putExtra("do_command", 1);
                    nocketIntent.putExtra("username", Account.getInstance().getUserName());
                    nocketIntent.putExtra("nocket_switch", true);
                    try {
                        startService(nocketIntent);
                    } catch (Exception e) {
                        LOG.E("log", e.getMessage());
                    }
                }

                if (extrasBundle != null) {
                    // A push launch carries its notification id as a string under pushId; that
                    // notification is cancelled once the app opens.
                    if (extrasBundle.containsKey("pushId")) {
                        notificationId = Integer.parseInt(extrasBundle.getString("pushId"));
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(notificationId);
                    }
                }
                if (hasAlipayAuth) {
                    requestAlipayLogin(alipayUserId, authCode);
                }

                if (!needsAlipayLogin) {
                    StartupHelper.run();
                }

                // 安装方正有海简体 字体
                if (!SPHelperTemp.getInstance().getBoolean(KEY_UZIP_FZYH, false)) {
                    copyFontFromAssets("FZYouH.ttf", "FZYouH", "FZYouH.ttf", 0);
                    SPHelperTemp.getInstance().setBoolean(KEY_UZIP_FZYH, true);
                }

                // 安装NotoSerif字体
                if (!SPHelperTemp.getInstance().getBoolean(KEY_UZIP_NotoSerif, false)) {
                    copyFontFromAssets("Noto Serif.ttf", "Noto Serif", "Noto Serif.ttf", 1);
                    SPHelperTemp.getInstance().setBoolean(KEY_UZIP_NotoSerif, true);
                }

                APP.initOnThread();

                refreshDownloads();
                InitTasks.init();
                InitTasks.start();

                Util.isMIUI();
                Util.isFlyme();

                // Receives true when the account has no token.
                AppStartHelper.init(!Account.getInstance().hasToken());
                APP.registerBroadcastReceiversIfAboveAndroidN(APP.getAppContext());
            }
        }).start();

        PolyEyeTool.resetShowPolyEyes();
    }

    /**
     * True only for an intent whose action is MAIN and whose categories include LAUNCHER; a null
     * intent gives an empty action and so returns false.
     */
    private boolean isLauncherIntent(Intent intent) {
        String action = intent == null ? "" : intent.getAction();
        Set<String> categories = intent == null ? null : intent.getCategories();
        if (!StringUtils.isEmpty(action) && action.equals("android.intent.action.MAIN") && categories != null && categories.contains("android.intent.category.LAUNCHER")) {
            return true;
        }
        return false;
    }

    private void updateMenuHeights() {
        try {
            // Heights are measured only while MENU_HEAD_HEI is still 0, so the first pause fills
            // both values and later pauses skip the work.
            if (IMenu.MENU_HEAD_HEI == 0) {
                IMenu.MENU_HEAD_HEI = Util.getStatusBarHeight();
                IMenu.MENU_FOOT_HEI = Util.getBottomStatusHeight(this);
            }
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        }
    }

    /**
     * 判断当前是否是通过第三方地址协议打开APP
     */
    private boolean detectSchemeLaunch() {
        // Returns false when the bookshelf is already running or Device.getState() is -1, and also
        // when any step throws; otherwise the answer depends on whether SchemeUtils accepts the
        // intent's data URI.
        try {
            if (ActivityBookShelf.isRunning) {
                return false;
            }
            if (Device.getState() == -1) {
                return false;
            }
            return SchemeUtils.isSchemeUri(getIntent().getData());
        } catch (Exception e) {
            LOG.E("WelcomeActivity", Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * 处理通过scheme协议启动的Intent数据
     */
    private void handleSchemeIntent() {
        try {
            final Uri data = getIntent().getData();
            // isSchemeLaunch is passed along so SchemeUtils knows whether this was a cold start
            // through the scheme.
            SchemeUtils.handle(data, isSchemeLaunch);
        } catch (Exception e) {
            LOG.E("WelcomeActivity", Log.getStackTraceString(e));
        }
    }

    /**
     * Drives the pre-launch steps. While the agreement bit is required but not done, it shows the
     * dialog chosen by AgreementDialogs.dialogType; each dialog answer that completes the step
     * sets the bit and calls this method again. The second pass falls to the permission branch,
     * which ends in startBookshelf.
     */
    private void showAgreementIfNeeded() {
        boolean needAgreement = (requiredFlags & FLAG_AGREEMENT_DONE) == FLAG_AGREEMENT_DONE;
        boolean agreementDone = (doneFlags & FLAG_AGREEMENT_DONE) == FLAG_AGREEMENT_DONE;

        if (needAgreement && !agreementDone) {
            // onStart can call this method again while a dialog is open; returning here keeps a
            // second dialog from stacking on the first.
            if (dialogController != null && dialogController.isShowing()) {
                return;
            }
            if (AgreementDialogs.dialogType == 0) {
                // When the privacy dialog does not need to be shown, the step is marked done and
                // the method re-enters, so control goes straight to the permission branch.
                if (!AgreementDialogs.shouldShow()) {
                    AgreementDialogs.handled = true;
                    doneFlags |= FLAG_AGREEMENT_DONE;
                    showAgreementIfNeeded();
                    return;
                }

                String title = "提示";
                String detail = "";
                String btnCancel = "再想想";
                String btnConfirm = "我已阅读并同意";
                // Privacy dialog: confirm stores agreement. Cancel stores a disagreement in
                // net_warn_disagree_key, which onCreate reads on later starts so automatic
                // agreement is skipped. Both answers continue the launch.
                dialogController = AgreementDialogs.showPrivacyDialog(this, title, detail, btnCancel, btnConfirm, new IDefaultFooterListener() {

                    @Override
                    public void onEvent(int eventType, Object extra) {
                        // Agreeing and disagreeing both finish the step; a disagreement is also
                        // stored so it is honoured on later starts.
                        if (eventType == AgreementDialogs.EVENT_CONFIRM) {
                            AgreementDialogs.agree();
                            AgreementDialogs.handled = true;
                            doneFlags |= FLAG_AGREEMENT_DONE;
                            showAgreementIfNeeded();

                        } else {
                            SPHelperTemp.getInstance().setBoolean("net_warn_disagree_key", true);
                            AgreementDialogs.disagree();
                            AgreementDialogs.handled = true;
                            doneFlags |= FLAG_AGREEMENT_DONE;
                            showAgreementIfNeeded();

                        }
                    }
                });

            } else if (AgreementDialogs.dialogType == 1) {
                String title = APP.getString(R.string.tanks_tip);
                String detail = APP.getString(R.string.do_not_prompt);
                String btnCancel = APP.getString(R.string.btn_cancel);
                String btnConfirm = APP.getString(R.string.btn_ok);

                // Confirm dialog: the extra carries a checkbox state. Confirming continues the
                // launch and stores agreement only when the box was ticked; any other answer
                // closes the activity and the launch never happens.
                dialogController = AgreementDialogs.showConfirmDialog(this, title, detail, btnCancel, btnConfirm, new IDefaultFooterListener() {

                    @Override
                    public void onEvent(int eventType, Object extra) {
                        // A null extra counts as unticked.
                        boolean selected = extra == null ? false : (boolean) extra;
                        if (eventType == AgreementDialogs.EVENT_CONFIRM) {
                            if (selected) {
                                AgreementDialogs.agree();
                            }
                            AgreementDialogs.handled = true;
                            doneFlags |= FLAG_AGREEMENT_DONE;
                            showAgreementIfNeeded();

                        } else {
                            finish();
                        }
                    }
                });
            }

        } else {
            // Only startup permissions not yet granted are kept. When some remain and a request is
            // allowed, the request is posted 100 ms later; otherwise start-up goes on without
            // asking.
            String[] permissionList = PermissionHelper.filterDenied(PermissionHelper.startupPermissions);
            boolean needRequest = permissionList != null && permissionList.length > 0;
            if (needRequest && PermissionHelper.canRequest()) {
                handler.postDelayed(new PermissionRetryTask(this, permissionList), 100);

            } else {
                startBookshelf();
            }
        }
    }

    /**
     * Called from onCreate, onStart, onRestart and onResume, so the app-wide current activity
     * points at this screen whenever it is visible.
     */
    private void markCurrentActivity() {
        APP.setCurrActivity(this);
        APP.welcomeActivity = this;
    }

    private void clearCurrentActivity() {
        // Clears the reference only if it still points here, so a newer activity that has already
        // registered itself is not cleared.
        if (APP.getCurrActivity() == this) {
            APP.setCurrActivity(null);
        }
    }

    /**
     * Always returns the application's class loader. It also writes that loader into the base
     * context's mClassLoader field whenever the field holds a different non-null loader.
     * Reflection errors are ignored.
     */
    @Override
    public ClassLoader getClassLoader() {
        if (!classLoaderHooked) {
            classLoaderField = Util.getFieldInClass(getBaseContext().getClass(), "mClassLoader");
            classLoaderHooked = true;
        }
        if (classLoaderField != null) {
            try {
                Object loader = classLoaderField.get(getBaseContext());
                if (loader != null && loader != IreaderApplication.getInstance().getClassLoader()) {
                    classLoaderField.set(getBaseContext(), IreaderApplication.getInstance().getClassLoader());
                }
            } catch (Throwable exception) {
                // do nothing
            }
        }

        return IreaderApplication.getInstance().getClassLoader();
    }

    @Override
    public Resources getResources() {
        Resources appResources = IreaderApplication.getInstance().getResources();
        // When the inherited resources differ from the application's, the mResources fields on
        // both the base context and this activity are overwritten. Either way, the application's
        // resources are returned.
        if (super.getResources() != appResources) {
            Util.setFieldAllClass(getBaseContext(), "mResources", appResources);
            Util.setFieldAllClass(this, "mResources", appResources);
        }
        return appResources;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Runs before super.attachBaseContext, so the base context already points back at this
        // activity and uses the application's resources when the activity attaches to it.
        Util.setField(newBase, "mOuterContext", this);
        Util.setFieldAllClass(newBase, "mResources", IreaderApplication.getInstance().getResources());
        Util.setFieldAllClass(this, "mResources", IreaderApplication.getInstance().getResources());
        cachedResources = IreaderApplication.getInstance().getResources();
        super.attachBaseContext(newBase);
    }

    @Override
    public Resources.Theme getTheme() {
        // Synchronized so the resource swap and the theme reset happen together. When the
        // application's resources have changed since cachedResources, the cached mTheme fields are
        // nulled so the theme returned by super.getTheme is built again for the new resources.
        synchronized (this) {
            Resources appResources = IreaderApplication.getInstance().getResources();
            if (appResources != null && cachedResources != appResources) {
                cachedResources = appResources;
                Util.setFieldAllClass(getBaseContext(), "mResources", appResources);
                Util.setFieldAllClass(getBaseContext(), "mTheme", null);
                Util.setFieldAllClass(this, "mResources", appResources);
                Util.setField(this, "mTheme", null);
            }

            return super.getTheme();
        }
    }

    @Override
    public Object getSystemService(String key) {
        // The inflater's mContext is set to this activity, so views inflated through it see the
        // activity's overridden resources and theme.
        if ("layout_inflater".equals(key)) {
            LayoutInflater layoutInflater = (LayoutInflater) super.getSystemService(key);

            layoutInflater.cloneInContext(this);
            Util.setField(layoutInflater, "mContext", this);
            return layoutInflater;
        }
        return super.getSystemService(key);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Before each launch, an announcement is sent through ActionManager with action
        // startActivity. It carries a copy of the intent's extras plus hasComponent, which is true
        // when the intent names an explicit component.
        Intent broadcast = new Intent();
        broadcast.putExtras(intent);
        boolean hasComponent = intent.getComponent() != null;
        broadcast.putExtra("hasComponent", hasComponent);
        broadcast.setAction("startActivity");
        ActionManager.sendBroadcast(broadcast);

        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public ComponentName startService(Intent service) {
        // Each service intent is passed through IntentWrapper.wrap first; this includes the
        // start-up thread's service start, which calls this override.
        return super.startService(IntentWrapper.wrap(this, service));
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(IntentWrapper.wrap(this, name));
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return super.bindService(IntentWrapper.wrap(this, service), conn, flags);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key events are consumed, so back cannot close the splash screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public Context getApplicationContext() {
        // Returns the application instance itself, which is what the start-up thread uses to build
        // the service intent.
        return IreaderApplication.getInstance();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOG.time("welcome onCreate");
        this.setTheme(R.style.welcome_style_onCreate);
        super.onCreate(savedInstanceState);
        // When the launcher re-opens a task that is already running, the activity finishes at once
        // so the existing task is simply brought to the front.
        if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 && isLauncherIntent(getIntent())) {
            finish();
            return;
        }

        markCurrentActivity();


        isSchemeLaunch = detectSchemeLaunch();
        this.launchIntent = getIntent();

        boolean doNotShowGuide = false;
        boolean shouldEnableSplash;
        SPHelper spHelper = SPHelper.getInstance();

        // HAS_STARTED_APP is false only when no app version string has been stored yet.
        String storedVersion = spHelper.getString("iReader_version", "");
        if (TextUtils.isEmpty(storedVersion)) {
            spHelper.setBoolean("HAS_STARTED_APP", false);
        } else {
            spHelper.setBoolean("HAS_STARTED_APP", true);
        }
        shouldEnableSplash = isLauncherIntent(launchIntent);

        // 版本号与上次启动一致时才允许启动图广告
        int storedVersionCode = spHelper.getInt("iReader_version_code", 0);
        // The splash ad needs a launcher start and a stored version code that equals the current
        // one. For example, a fresh install has stored code 0 against an app code such as 120, so
        // there is no splash, and the current code is saved for the next launch.
        if (storedVersionCode == DeviceInfor.getAppVersionCode(this)) {
            doNotShowGuide = true;
        }
        enableSplash = shouldEnableSplash && doNotShowGuide;
        LOG.I("LOG", "enableSplash:" + enableSplash);

        boolean splashAdEnabled = AdStatistics.isSplashEnabled();
        // The remote splash switch from AdStatistics can veto the splash even when the launch
        // conditions allow it.
        enableSplash &= splashAdEnabled;

        LOG.d("ad2 welcome init enableSplash: " + enableSplash + "_isJumpToSchemePageDirect_" + isSchemeLaunch);

        PluginManager.installAdPlugin("pluginwebdiff_ad");

        if (!doNotShowGuide) {
            spHelper.setInt("iReader_version_code", DeviceInfor.getAppVersionCode(this));
        }

        // Scheme launches never get an ad. A third-party splash view is tried only when both the
        // switch and its time window allow it; its timeout comes from thirdAdTimeOut, 1000 ms by
        // default.
        if (!isSchemeLaunch && enableSplash) { //第三方协议启动不需要广告
            boolean enableThirdAd = APP.enableThirdAdNotConsideringTime();
            boolean isInThirdTime = APP.isInThirdTime();
            LOG.d("ad2enableThirdAd : " + enableThirdAd + " isInThirdTime : " + isInThirdTime);
            if (enableThirdAd && isInThirdTime) { //开关
                AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
                if (adProxy != null) {
                    splashView = adProxy.getSplashView(this, handler);
                }
                if (splashView != null) {
                    splashView.setAdTimeout(SPHelper.getInstance().getInt("thirdAdTimeOut", 1000));
                } else {
                    AdStatistics.report("11", "11-开屏广告View初始化失败");
                }
            } else {
                //第三方广告统计
                AdStatistics.reportThirdAd(enableThirdAd, isInThirdTime);
            }
            // setContentView below casts splashView to View, so a proxy result that is not a View
            // is replaced by the built-in WelcomeAdView.
            if (splashView == null || !(splashView instanceof View)) {
                splashView = new WelcomeAdView(this, handler);
            }
        } else {
            // Without an ad, a dummy view is used. The report codes record why: 7 for a scheme
            // cold start, 14 for a start not from the launcher, and 8 for a first start or an
            // upgrade.
            splashView = new WelcomeAdViewDummy(this);
            if (isSchemeLaunch) {
                AdStatistics.report("7", "7-scheme协议触发导致冷启动");
            } else if (splashAdEnabled) {

                if (!shouldEnableSplash) {
                    AdStatistics.report("14", "14-应用启动并非从桌面启动");

                } else if (!doNotShowGuide) {
                    AdStatistics.report("8", "8-新用户第一次启动、或覆盖升级安装");
                }
            }
        }
        splashView.startNightAnim();

        setContentView((View) splashView);

        // ColorDrawable(0) is fully transparent, so only the splash view's own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().getDecorView().setBackgroundDrawable(new ColorDrawable(0));
        stopped = false;
        StatusBarStyler.apply(this, true);

        GlobalObserver.getInstance().registerNightChangeObserver(this);

        // An agreement the account has already accepted, with no stored disagreement, is applied
        // at once. Otherwise the agreement bit is required only when AgreementDialogs reports that
        // the user has not agreed.
        if (Account.getInstance().isPrivacyAgreed() && !SPHelperTemp.getInstance().getBoolean("net_warn_disagree_key", false)) {
            AgreementDialogs.agree();
        } else if (!AgreementDialogs.isAgreed()) {
            requiredFlags |= FLAG_AGREEMENT_DONE;
        }


        // FLAG_STARTUP_DONE is always required, so no launch can happen before the start-up thread
        // has built the bookshelf intent.
        requiredFlags |= FLAG_STARTUP_DONE;
        DeviceConfig.apply(this.getWindow(), (View) splashView);
    }

    @Override
    public void onNightChanged() {
        splashView.startNightAnim();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The window's navigation bar colour is recorded as the app default once this
                // screen gains focus; the API level check guards getNavigationBarColor, which
                // exists only from Lollipop on.
                SystemBarUtil.setDefaultNavigationBarColor(getWindow().getNavigationBarColor());
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The agreement, permission and start-up chain begins here rather than in onCreate, so any
        // dialog is shown once the window is attached.
        showAgreementIfNeeded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearCurrentActivity();
        GlobalObserver.getInstance().unRegisterNightChangeObserver(this);
        isSchemeLaunch = false;
    }

    @Override
    public void onPause() {
        LOG.E("splash", "welcome onPause");
        isPaused = true;
        updateMenuHeights();
        super.onPause();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        AppLifecycleHooks.onPostResume();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        markCurrentActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        markCurrentActivity();
        LOG.E("splash", "welcome onResume");

        // When the splash view reports isEnterAd and the bookshelf is not running, the bookshelf
        // is opened with the fromActivityWeb extra and a slide transition.
        if (splashView.isEnterAd() && !ActivityBookShelf.isRunning) {
            Intent intent = new Intent(this, ActivityBookShelf.class);
            intent.putExtra("fromActivityWeb", true);
            startActivity(intent);
            Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        markCurrentActivity();
        // Coming back after onStop, whose removeMessages dropped any pending launch check, so the
        // flow is restarted here; once the start-up work has run, only the launch check is sent.
        if (stopped) {
            stopped = false;

            String[] permissions = PermissionHelper.filterDenied(PermissionHelper.startupPermissions);

            if (permissions == null || permissions.length == 0) {
                // If the start-up thread has already set its bit, only the gate check is resent;
                // otherwise the agreement and permission chain is run again from the start.
                if ((doneFlags & FLAG_STARTUP_DONE) == FLAG_STARTUP_DONE) {
                    handler.sendEmptyMessage(15);
                } else {
                    showAgreementIfNeeded();
                }
            } else if (permissions.length > 0) {
                int permissionCount = requiredFlags & FLAG_AGREEMENT_DONE;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
        // Drops any queued launch check so nothing launches while the activity is in the
        // background; onStart sends it again later.
        handler.removeMessages(15);
    }

    /**
     * Handles the main-thread messages: 15 runs the launch gate, 22 and 24 settle the ad bit, 110
     * opens a book from the bundle values, and 2 shows the String carried in obj.
     */
    public void dispatchMessage(Message eventMsg) {
        switch (eventMsg.what) {
            case 15:
                // A clicked ad takes over navigation, so every pending launch check is dropped and
                // nothing is started from here.
                if (splashView.isClickedAdv()) {
                    handler.removeMessages(15);
                } else {
                    // 两个条件都满足
                    if ((doneFlags & requiredFlags) == requiredFlags) {
                        if (!stopped) {
                            splashView.cancelAdlistener();
                            if (!launched) {
                                launched = true;
                                Intent adIntent = splashView.getIntent();
                                // The ad's own intent wins when the splash view returns one;
                                // otherwise the bookshelf intent built on the start-up thread is
                                // used.
                                Intent targetIntent = adIntent == null ? launchIntent : adIntent;

                                // A scheme launch is routed by handleSchemeIntent and records
                                // start type 1, instead of starting the target intent.
                                if (isSchemeLaunch) {
                                    ReadStatistics.setStartType(1);
                                    handleSchemeIntent();
                                } else {
                                    ReadStatistics.start(this, targetIntent);
                                }

                                if (adIntent == null) {
                                    // 没有广告 后面启动目标页面不需要动画
                                    overridePendingTransition(0, 0);
                                }

                                // 延迟finish
                                IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The finish is delayed 1000 ms on the application's
                                        // handler so the next page can appear first. The null
                                        // check skips the finish if APP.welcomeActivity has
                                        // already been cleared, and the field is cleared
                                        // afterwards.
                                        if (APP.welcomeActivity != null) {
                                            finish();
                                            APP.welcomeActivity = null;
                                        }
                                    }
                                }, 1000);
                            }
                        }
                    }
                }
                break;

            case 22:
                // Message 22 marks the ad step done and rechecks the gate.
                doneFlags |= FLAG_AD_LOADED;
                handler.sendEmptyMessage(15);
                break;

            case 24:
                // Message 24 tries loading the ad again; only when loadAd returns false is the ad
                // step given up, marked done and the gate rechecked.
                if (!splashView.loadAd()) {
                    doneFlags |= FLAG_AD_LOADED;
                    handler.sendEmptyMessage(15);
                }
                break;

            case 110:
                // The flag is set before opening so the reader knows it was opened from this
                // screen; the pending book status is cleared once the open call returns.
                Activity_BookBrowser_TXT.fromWelcome = true;
                BookOpener.open(eventMsg.getData().getString("BookPathName"),
                        eventMsg.getData().getInt("BookId"), eventMsg.getData().getInt("ChapID"), eventMsg.getData()
                                .getBoolean("OnlineRead"), false, eventMsg.getData().getBoolean("FromWeb"), eventMsg
                                .getData().getBoolean("startShelef"), eventMsg.getData().getBoolean(
                                Activity_BookBrowser_TXT.KEY_FLAG), eventMsg.getData().getInt(
                                Activity_BookBrowser_TXT.KEY_START), eventMsg.getData().getInt(
                                Activity_BookBrowser_TXT.KEY_END), eventMsg.getData().getString(
                                Activity_BookBrowser_TXT.KEY_SOURCE), eventMsg.getData().getInt(
                                Activity_BookBrowser_TXT.KEY_TYPE), eventMsg.getData().getString(
                                Activity_BookBrowser_TXT.KEY_EXTRA));

                APP.clearBookStatus();
                break;
            case 2:
                MessageHelper.show((String)eventMsg.obj);
                break;
        }
    }

    public Handler getHandler3() {
        return handler;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Runs on the start-up thread and delegates the book-record check to FileDownloadManager.
     */
    public void refreshDownloads() {
        FileDownloadManager.getInstance().checkBookAndDeleteRecord();
    }

}
