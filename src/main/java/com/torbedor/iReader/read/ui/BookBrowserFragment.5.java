package com.torbedor.iReader.read.ui;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import browser.BookPresenter;
import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowReadQuick;
import com.torbedor.iReader.ui.window.WindowReadType;
import com.torbedor.iReader.voice.entity.Relation;
import com.torbedor.report.report.ReportField;

import adview.AdViewHolder;
import java.util.Map;

import readercore.BookmarkPresenter;
import readercore.CatalogLoader;
import readercore.ReaderEventListener;

public class BookBrowserFragment extends BaseFragment<BookPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, ReaderEventListener, JNIChapterGraphKeywordCallback {

    public boolean mIsClosed;
    public LayoutCore layoutCore;
    public ConfigChanger mConfigChanger;
    public boolean mIsAdShow;
    public BookBrowserAudioLayout mAudioLayout;
    public AdViewHolder mADHelper;
    public AdProxy mAdProxy;
    public AdViewHolder adViewRight;
    public tts.TtsController mTtsController;
    public BookmarkPresenter bookmarkPresenter;

    /**
     * 当前书籍文件
     */
    public String mBookPath;
    public boolean navigationChanged;
    public CountDownTimer mCountDownTimer;
    public JNIDividePageCallback mDividePageCallback;
    public JNINavigationCallback mNavigationCallback;
    public readassist.ReadAssistant mReadAssistant;
    public Relation relation;
    public CatalogLoader catalogLoader;
    public FrameLayout adLayoutRight;
    public boolean mIsFreePageReport;
    public boolean mIsFreePagePreBuyer;
    public int mChapterEndDialogType;
    public boolean mIsErrorDown;
    public int pageIndex;
    public dict.DictPlugin dictPlugin2;
    public boolean mChapterEndShowed;
    public app.reader.chapter.BookContext bookProvider;
    public IReadWidget mReadWidget;
    public AbsWindow mAutoScrollWindow;
    public String mReadStartAdKey = "ad_read_start";
    public String mInsertPageAdKey = "ad_insert_page_new";
    public MotionEvent firstMotionEvent = null;
    public MotionEvent secondMotionEvent = null;
    public MotionEvent lastMotionEvent = null;
    public String mBookType = "";
    public ArrayMap<String, String> mExtraParams = new ArrayMap<>();
    public boolean mIsBookOpened = false;
    public int mCurrentDialogState = 1;
    public boolean mOpenBookAdShowed = false;
    public int mPendingChapIndex = -1;

    /**
     * Clearing mIsAutoFit here lets resetPageAutoFitRotation schedule the next refresh.
     */
    public Runnable mPostPatchRefresh = new Runnable() {
        @Override
        public void run() {
            layoutCore.onRefreshPage(true);
            mIsAutoFit = false;
        }
    };

    public boolean mIsAutoFit = false;

    /**
     * Cancelling the progress dialog must pass the download task id as a String, or the cast
     * fails. Cancelling also stops auto-scroll and reports the chapter load as failed.
     */
    public class ChapterCancelListener implements APP.DialogCancelListener {

        @Override
        public void onCancel(Object object) {
            chapterdownload.ChapterDownloadManager.getInstance().cancelTask((String) object);
            layoutCore.onStopAutoScroll();
            layoutCore.notifyDownLoadChapFinish(false);
        }

    }

    /**
     * The list of unsupported fonts may be null. The log loop skips null, but showLostFontsTip
     * still receives it. The divide-page callback's onEnd and the delayed refresh are
     * alternatives, never both.
     */
    private final void onLayoutFinished() {
        layoutCore.onRefreshInfobar();
        //检测不支持的字体
        if (bookProvider.needCheckFonts()) {
            String[] fonts = layoutCore.getUnSupportFonts();
            TypefaceManager.getInstance().fixZYFontName(fonts);
            if (fonts != null) {
                for (int i = 0; i < fonts.length; i++) {
                    LOG.E("LOG", "unsp font:" + fonts[i]);
                }
            }
            showLostFontsTip(fonts);
        }
        if (mDividePageCallback != null) {
            mDividePageCallback.onEnd();
        } else {
            postDelayedRefresh();
        }
    }

    /**
     * Repeated calls while a refresh is pending are ignored. mPostPatchRefresh clears mIsAutoFit
     * once it has refreshed the page, so one call 200 ms later refreshes once.
     */
    private void resetPageAutoFitRotation() {
        if (mIsAutoFit)
            return;
        mIsAutoFit = true;
        getHandler().removeCallbacks(mPostPatchRefresh);
        getHandler().postDelayed(mPostPatchRefresh, 200L);
    }

    public static void callStartTts(BookBrowserFragment fragment) {
        fragment.startTts();
    }

    /**
     * Setters of this form return the value they just assigned.
     */
    public static boolean setChapterEndShowed(BookBrowserFragment fragment, boolean showed) {
        fragment.mChapterEndShowed = showed;
        return showed;
    }

    /**
     * Each of these static accessors returns the same mPresenter.
     */
    public static FragmentPresenter fetchPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static FragmentPresenter obtainPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static float callGetViewOffset(BookBrowserFragment fragment, View view, boolean flag) {
        return fragment.getViewOffset(view, flag);
    }

    /**
     * A null dict plugin counts as not installed. Otherwise both the plugin.meta file and the
     * plugin's own install check must pass.
     */
    private boolean isPluginDictInstalled() {
        if (dictPlugin2 != null) {
            return FILE.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta")
                    && dictPlugin2.isInstall(0.0, false);
        }
        return false;
    }

    private final void onDividePageStart() {
        if (mDividePageCallback != null) {
            mDividePageCallback.onStart();
        }
    }

    /**
     * Removing before posting keeps at most one pending copy of the runnable. Each call pushes the
     * run back by a further 200 ms.
     */
    private void postRefreshTask(Runnable runnable) {
        getHandler().removeCallbacks(runnable);
        getHandler().postDelayed(runnable, 200L);
    }

    private void setupReadTypeWindow(WindowReadFont font) {
        WindowReadType readTypeWindow = font.getWindowReadType();
        readTypeWindow.isImmersive = isImmersiveMode();
        readTypeWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int windowId) {
                SystemBarUtil.closeNavigationBar(BookBrowserFragment.this.getActivity());
            }

            @Override
            public void onOpened(int windowId) {
            }
        });
        readTypeWindow.setOnReadTypeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag must be an Integer effect code. Effect 3 is scroll paging and switches
                // read mode to Scroll; every other effect uses Read mode.
                int effect = (Integer) view.getTag();
                boolean enableTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
                Configuration configuration = BookBrowserFragment.this.getResources().getConfiguration();
                // Orientation 2 is landscape. With two-page mode on in landscape, only effect 1 is
                // accepted.
                int landscape = configuration != null && configuration.orientation == 2 ? 1 : 0;
                // Every rejected choice returns before applyEffect is built, so the selector and
                // the config stay unchanged.
                if (effect != 1 && landscape != 0 && enableTwoPage) {
                    APP.showToast(APP.getString(R.string.hs_two_page_not_scroll_page));
                    return;
                }
                if (effect == 3 && bookProvider.isVerticalLayout()) {
                    APP.showToast(APP.getString(R.string.vertical_layout_not_import_Flipreading));
                    return;
                }
                if (effect == 3 && layoutCore.isHtmlFeePageCur()) {
                    APP.showToast(APP.getString(R.string.book_pre_read_scroll_page));
                    return;
                }
                if (effect == 3 && bookProvider.isScrollUnsupported()) {
                    APP.showToast(APP.getString(R.string.book_not_scroll_page));
                    return;
                }
                if (effect == 3 && BookBrowserFragment.this.isFreeMode()) {
                    APP.showToast(BookBrowserFragment.this.getResources()
                            .getString(R.string.free_mode_not_support, "\u6ed1\u52a8\u7ffb\u9875"));
                    return;
                }
                Runnable applyEffect = new Runnable() {
                    @Override
                    public void run() {
                        readTypeWindow.setPageItemSelector(view);
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("set", String.valueOf(effect));
                        BEvent.event("mu050804", map);
                        mConfigChanger.turnBookEffectTo(effect);
                        if (effect == 3) {
                            mConfigChanger.readModeTo(Config_Read.ReadMode.Scroll);
                        } else {
                            mConfigChanger.readModeTo(Config_Read.ReadMode.Read);
                        }
                        BookBrowserFragment.refreshReadMenu(BookBrowserFragment.this, false);
                    }
                };
                // The effect change is only applied through runWithCheck, never directly here.
                BookBrowserFragment.runWithCheck(BookBrowserFragment.this, applyEffect);
            }
        });
        readTypeWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = (String) view.getTag();
                if ("TTS".equals(tag)) {
                    BookBrowserFragment.callStartTts(BookBrowserFragment.this);
                } else if ("AUTO".equals(tag)) {
                    // Auto-scroll needs the "type_all" privilege. Without it the user is sent to
                    // the full-screen order page instead.
                    if (!privilege.PrivilegeManager.getInstance().hasPrivilege("type_all")) {
                        FreeControl.getInstance().jump2OrderFullScreen();
                        return;
                    }
                    if (layoutCore.isHtmlFeePageCur()) {
                        APP.showToast(R.string.book_pre_read_auto_scroll);
                        return;
                    }
                    BookBrowserFragment.runWithCheck(BookBrowserFragment.this, new Runnable() {
                        @Override
                        public void run() {
                            font.closeWithoutAnimation();
                            // Auto-scroll is refused in two-page and vertical layouts, and on an
                            // HTML fee page (checked above).
                            if (layoutCore.isTwoPage()) {
                                APP.showToast(APP.getString(R.string.double_flip_not_import_autoreading));
                            } else if (bookProvider.isVerticalLayout()) {
                                APP.showToast(APP.getString(R.string.vertical_layout_not_import_autoreading));
                            } else {
                                // Failing to log the speed event must not stop auto-scroll from
                                // starting, so any exception is swallowed.
                                try {
                                    ArrayMap<String, String> map = new ArrayMap<>();
                                    map.put("val",
                                            String.valueOf(ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed));
                                    BEvent.event("auto_flip", map);
                                } catch (Exception e) {
                                }
                                TaskMgr.getInstance().addFeatureTask(11);
                                // prepareAutoScroll and disabling the knowledge float view both
                                // run before the layout core is asked to start scrolling.
                                BookBrowserFragment.this.prepareAutoScroll();
                                if (BookBrowserFragment.getKnowledgeFloatView(BookBrowserFragment.this) != null) {
                                    BookBrowserFragment.getKnowledgeFloatView(BookBrowserFragment.this).setEnabled(false);
                                    BookBrowserFragment.getKnowledgeFloatView(BookBrowserFragment.this).floatView.setEnabled(false);
                                }
                                layoutCore.onTryStartAutoScroll();
                                ((BookPresenter) BookBrowserFragment.getBookPresenter(BookBrowserFragment.this)).onAutoScrollStarted();
                            }
                        }
                    });
                } else if ("SCREEN".equals(tag)) {
                    font.closeWithoutAnimation();
                    BookBrowserFragment.showScreenSetting(BookBrowserFragment.this);
                } else {
                    boolean isProtectEyes = "PROTECT_EYES".equals(tag);
                    String on = "1";
                    if (isProtectEyes) {
                        ArrayMap<String, String> map = new ArrayMap<>();
                        // The "tg" value logs the state after the toggle: "0" when protect-eyes
                        // was on before this click. The same on/off scheme is used for full-screen
                        // and volume-key flipping.
                        map.put("tg", ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "0" : on);
                        BEvent.event("ep_cartoon", map);
                        Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
                        // The icon is picked from mProtectEyes read again after the toggle call,
                        // so it shows whatever state that call stored.
                        if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
                            readTypeWindow.setEyeProctectBg(R.drawable.menu_eyes_icon2);
                            Util.setContentDesc(view, "eye_protect/on");
                        } else {
                            readTypeWindow.setEyeProctectBg(R.drawable.menu_eyes_icon1);
                            Util.setContentDesc(view, "eye_protect/off");
                        }
                    } else if ("FULL_SCREEN_FLIP".equals(tag)) {
                        // enabled is the new value. The icon and description are updated before
                        // the config change is applied.
                        boolean enabled = !ConfigMgr.getInstance().getReadConfig().mEnableFullScreenNextPage;
                        if (enabled) {
                            readTypeWindow.setFullScreenNextPage(R.drawable.menu_fullscreen_flip_y);
                            Util.setContentDesc(view, "full_screen_paging/on");
                        } else {
                            readTypeWindow.setFullScreenNextPage(R.drawable.menu_fullscreen_flip);
                            Util.setContentDesc(view, "full_screen_paging/off");
                        }
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("tg", !enabled ? "0" : on);
                        BEvent.event("mu050813", map);
                        mConfigChanger.enableFullScreenNextPage(enabled);
                    } else if ("SETTING".equals(tag)) {
                        BEvent.event("moreSetup");
                        font.close();
                        BookBrowserFragment.openMoreSetting(BookBrowserFragment.this);
                    } else if ("VOLUME_FLIP".equals(tag)) {
                        boolean enabled = !ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey;
                        readTypeWindow.setVolumeFlip(view, enabled);
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("tg", !enabled ? "0" : on);
                        BEvent.event("volPageTurn", map);
                        Util.setContentDesc(view, enabled ? "volume_key_turn_page/on" : "volume_key_turn_page/off");
                        mConfigChanger.enableVolumeKey(enabled);
                    }
                }
            }
        });
        readTypeWindow.setOnViewLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Only the protect-eyes item consumes a long click. It closes the font window and
                // opens the protect-eyes settings. Other items return false and leave the event
                // unconsumed.
                if ("PROTECT_EYES".equals((String) view.getTag())) {
                    BookBrowserFragment.this.mControl.dissmiss(font.getId());
                    BEvent.event("mu050801");
                    Intent intent = new Intent(BookBrowserFragment.this.getActivity(), ActivitySettingProtectEyes.class);
                    BookBrowserFragment.this.getActivity().startActivity(intent);
                    Util.overridePendingTransition(BookBrowserFragment.this.getActivity(),
                            R.anim.push_left_in, R.anim.push_left_out);
                    return true;
                }
                return false;
            }
        });
    }

    public static void callApplyReadState(BookBrowserFragment fragment, int state) {
        fragment.applyReadState(state);
    }

    public static int setChapterEndDialogType(BookBrowserFragment fragment, int type) {
        fragment.mChapterEndDialogType = type;
        return type;
    }

    public static FragmentPresenter readPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static FragmentPresenter presenterOf(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static boolean isFreePagePreBuyer(BookBrowserFragment fragment) {
        return fragment.mIsFreePagePreBuyer;
    }

    /**
     * These actions are registered through local broadcast.
     */
    private void registerFreeAdReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torbedor.iReader.free.FreeAdBroadCast");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("action_no_ad_gift");
        PluginRely.registerReceiverLocalBroadCast(mFreeAdReceiver, filter);
    }

    private void showErrorReportDialog() {
        // The keys 0 to 5 are the list positions later passed to onItemClick as p.
        Map<Integer, String> data = new ArrayMap<>();
        data.put(0, APP.getString(R.string.book_error_font));
        data.put(1, APP.getString(R.string.book_error_content));
        data.put(2, APP.getString(R.string.book_error_chapSort));
        data.put(3, APP.getString(R.string.book_error_ad));
        data.put(4, APP.getString(R.string.book_error_contentTitle));
        data.put(5, APP.getString(R.string.book_error_other));
        mListDialogHelper = new ListDialogHelper(getActivity(), data);
        OnZYItemClickListener listener = new OnZYItemClickListener() {
            @Override
            public void onItemClick(ZYDialog dialog, AdapterView<?> a, View v, int p, long id) {
                BookBrowserFragment.getListDialogHelper(BookBrowserFragment.this).updateView(p);
                // The current highlight's summary is preferred. Without a highlight, the content
                // is read from the layout core.
                if (BookBrowserFragment.getCurrentHighlight(BookBrowserFragment.this) != null) {
                    BookBrowserFragment fragment = BookBrowserFragment.this;
                    BookBrowserFragment.applyMessage(fragment, p, BookBrowserFragment.getCurrentHighlight(fragment).summary);
                } else {
                    BookBrowserFragment fragment = BookBrowserFragment.this;
                    BookBrowserFragment.applyMessage(fragment, p, fragment.layoutCore.getHighlightContent(-1, 0));
                }
            }
        };
        mListDialogHelper.buildDialogSys(getActivity(), listener, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Whichever item is chosen, dismissing the dialog clears the highlight and hides
                // the navigation bar.
                BookBrowserFragment.resetHighlight(BookBrowserFragment.this);
                BookBrowserFragment.this.closeNavigationBarIfNeeded();
            }
        }).show();
    }

    public static Relation getRelation(BookBrowserFragment fragment) {
        return fragment.relation;
    }

    public static void callHandlePageEvent(BookBrowserFragment fragment, int event) {
        fragment.handlePageEvent(event);
    }

    public static FragmentPresenter lookupPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static FragmentPresenter currentPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void callRefreshChapterState(BookBrowserFragment fragment, int state) {
        fragment.refreshChapterState(state);
    }

    /**
     * Free mode always uses direction 0, whatever the saved setting.
     */
    private int getScreenDirection() {
        if (isFreeMode()) {
            return 0;
        }
        return ConfigMgr.getInstance().getReadConfig().mScreenDirection;
    }

    /**
     * Null or empty input gives false. The prefix check is case-sensitive.
     */
    private boolean isJsonParam(String param) {
        return !TextUtils.isEmpty(param) && param.startsWith("JsonParam:");
    }

    /**
     * Special books skip the file check and go straight to turnChapter. Other books append the
     * cached chapter file if it exists, or download it.
     */
    private final void loadChapter(int startChapId, int endChapId) {
        LOG.E("LOG", "CHapID:" + endChapId);
        if (isSpecialBook()) {
            turnChapter(startChapId, endChapId);
            return;
        }
        String path = PATH.getChapPathName(startChapId, endChapId);
        if (FILE.isExist(path)) {
            ZLError error = new ZLError();
            // The layout core is told the result in both outcomes, so a failed append does not
            // leave it waiting for the chapter.
            boolean isSuc = layoutCore.appendChap(path, bookProvider.getBook().mType, error);
            layoutCore.notifyDownLoadChapFinish(isSuc);
            if (bookerror.BookErrorChecker.isReportable(mBookPath)) {
                // Failures are reported only for reportable books, and never for error code 205.
                // When a ".error" file sits next to the chapter path, the report points at that
                // file instead.
                if (!isSuc && error.code != 205) {
                    ArrayMap params = new ArrayMap<>();
                    params.put("book_id", getBookId());
                    params.put("bookPath", mBookPath);
                    params.put("chapPath", FILE.isExist(path + ".error") ? path + ".error" : path);
                    params.put("scene_reason_code", String.valueOf(error.code));
                    params.put("error_msg", "on onJNIEventDownChapByScroll::" + error.toString());
                    params.put("scene_reason", String.valueOf(4));
                    errorreport.ReportHelper.report(ReportField.OPEN_BOOK, params);
                }
            }
        } else {

            // 检测是否有网络 没有网络直接提示章节无法获取
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.chapter_accept_fail);
                layoutCore.onStopAutoScroll();
                layoutCore.notifyDownLoadChapFinish(false);
                return;
            }

            // The end chapter id is stored in pageIndex before the download is queued.
            pageIndex = endChapId;

            chapterdownload.ChapterDownloadManager.getInstance().prepareDownload(startChapId, 1);
            // Any task already running for this chapter path is cancelled before a new download
            // starts.
            chapterdownload.ChapterDownloadManager.getInstance().cancelTask(path);
            String id = chapterdownload.ChapterDownloadManager.getInstance().downloadChapter(startChapId, endChapId, 0);
            // The id returned by downloadChapter goes to the progress dialog, and
            // ChapterCancelListener later receives it back to cancel that same task.
            showProgressDialog(APP.getString(R.string.tip_book_chap_loading),
                    new ChapterCancelListener(), id);
        }
    }

    private void registerConnectivityReceiver() {
        // Registration failures, including a null activity, are caught and only printed, so the
        // receiver may stay unregistered.
        try {
            // 注册网络连接变化的广播
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            getActivity().registerReceiver(mNetworkReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSearchQuickWindow() {
        final WindowReadQuick quickWindow = new WindowReadQuick(getActivity().getApplicationContext());
        quickWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int windowId) {
                // The listener checks the window id so it reacts only to this quick window
                // closing. On close it leaves search highlighting and redraws the page.
                if (quickWindow.getId() == windowId) {
                    layoutCore.exitSearchHighlight();
                    layoutCore.onRefreshPage(false);
                }
            }

            @Override
            public void onOpened(int windowId) {
            }
        });
        quickWindow.setSearchRectListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null view is treated as a request to close the window.
                if (v == null) {
                    quickWindow.close();
                    return;
                }
                int id = v.getId();
                if (R.id.search_quick == id) {
                    quickWindow.close();
                    BookBrowserFragment.resetView(BookBrowserFragment.this);
                } else if (R.id.search_next == id
                        && BookBrowserFragment.getSearcher(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.resetState(BookBrowserFragment.this);
                    BookBrowserFragment.getSearcher(BookBrowserFragment.this).gotoNextPage();
                } else if (R.id.search_prev == id
                        && BookBrowserFragment.getSearcher(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.resetState(BookBrowserFragment.this);
                    BookBrowserFragment.getSearcher(BookBrowserFragment.this).gotoPrevPage();
                }
            }
        });

        mControl.show(900000002, quickWindow);
        // Hiding the navigation bar is posted to run after the window has been shown.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(BookBrowserFragment.this.getActivity());
            }
        });
    }

    public static Relation setRelation(BookBrowserFragment fragment, Relation relation) {
        fragment.relation = relation;
        return relation;
    }

    public static boolean setFreePageReport(BookBrowserFragment fragment, boolean report) {
        fragment.mIsFreePageReport = report;
        return report;
    }
}
