package com.torbedor.iReader.read.ui;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import bookbrowser.BookPresenter;
import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowBackConfirm;
import com.torbedor.iReader.ui.window.WindowReadCustomDistance;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.voice.entity.Relation;

import idea.IdeaNoteManager;
import adview.AdViewHolder;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

import readerevent.ReaderEventListener;
import readerdelegate.ReaderDelegate;
import router.ActivityRouter;
import promo.PromoConfig;
import app.reader.chapter.BookContext;
import feature.FeatureAuthorizer;
import relation.RelationManager;
import theme.ThemeEntry;
import theme.ThemeLayout;
import theme.ThemeStyle;
import adclose.AdCloseHelper;
import ideastore.PercentIdeaStore;

public class BookBrowserFragment extends BaseFragment<BookPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReaderEventListener, JNIChapterGraphKeywordCallback {

    public Time time = new Time();
    /**
     * Both start at -1, so until they are set the ratio in applyFullscreenBackground is 1.0 and
     * only the landscape test can turn the fullscreen background on.
     */
    public int currentChapterIndex = -1;
    public int lastChapterIndex4 = -1;

    public String chapterTitle;

    public String chapterKey;

    public boolean brightnessChanged;

    public DelayedPageRefreshTask delayedTask;
    public String adReadStartKey="ad_read_start";
    public boolean fontChanged;
    public boolean touchHandled;

    public int lastChapterIndex;
    public JNINavigationCallback navigationCallback;

    public boolean isAutoFlip;

    public IAdView adView2;

    public boolean brightChanged;

    public ReaderDelegate bottomBar;

    public boolean backPressed;
    public HighLighter highLighter;
    public boolean adLoading;
    public boolean fontPending;
    public boolean isFirstLoad;
    public boolean isFirstOpen;
    public boolean autoScrolling;
    public IdeaNoteManager ideaManager;
    public ConfigChanger configChanger;
    public boolean gestureEnabled;

    public String adInsertPageKey="ad_insert_page_new";
    public boolean isTtsActive;
    public boolean isPaused;
    public Searcher searcher;

    public boolean canShowAd=true;
    public BookHighLight highLight;

    public LayoutCore layoutCore;

    public AdCloseHelper adCloseHelper;
    public AdViewHolder adViewRight;
    public View.OnKeyListener keyListener;
    public IAdPosManager adPosManager;
    public GuideUI guideUI;
    public Activity_BookBrowser_TXT activity;
    public AdViewHolder adHelper;
    public AdProxy adProxy;
    public ConfigChangeListener configListener;
    public Dialog progressDialog;
    public boolean isAdLoadDone;
    public boolean isAdShown;
    public boolean drawing2;
    public boolean isChapterTailPending = false;
    public boolean isChapterTailShown = false;

    public JNIDividePageCallback dividePageCallback;
    public AbsWindow bottomWindow;
    public boolean isLoading;
    public CountDownTimer countDownTimer;
    public boolean isCurrentPage;
    public String lastAction;

    public int pageIndex;
    public boolean isAdShown2=false;
    public FrameLayout rootLayout;
    public boolean menuAnimating;

    public AbsWindow currentWindow3;

    /**
     * isPendingClose is cleared only after the page refresh has been requested, so the flag stays
     * set while that call runs.
     */
    public Runnable patchRefreshTask = new Runnable() {
        @Override
        public void run() {
            layoutCore.onRefreshPage(true);
            isPendingClose = false;
        }
    };
    public BookContext bookProvider;
    public RelationManager.RelationListener relationListener = new RelationManager.RelationListener() {
        @Override
        public void onRelation(Relation relation) {
            // hasRelation is set only after handleRelation returns; if it throws, the flag stays
            // unset.
            handleRelation(BookBrowserFragment.this, relation);
            hasRelation = true;
        }
    };

    /**
     * Two exit paths. With showF the exit banner ad is loaded and its callback bundle decides what
     * happens; otherwise the back-confirm window is shown. In both, closeBook only controls
     * whether the current page is refreshed before leaving.
     */
    private void showExitDialog(boolean closeBook, boolean showF) {
        if (showF) {
            // The proxy is created once and kept. createProxy can still return null, and then
            // nothing is shown on this path.
            if (adProxy == null) {
                adProxy = ProxyFactory.createProxy(AdProxy.class);
            }
            if (adProxy != null) {
                adView2 = adProxy.getAdView("QUIT_READING_BANNER", PluginRely.getCurrActivity(),
                                            getHandler());
                if (adView2 != null) {
                    AdUtil.loadAd(adView2,new Callback() {
                        @Override
                        public void onReply(Bundle bundle, Object... objects) {
                            // The banner reports through bundle flags. "quit_banner_show" records
                            // that the exit popup appeared, and "close_book" runs the same leave
                            // steps as the window buttons. A null bundle does nothing.
                            if (bundle != null) {
                                if (bundle.getBoolean("quit_banner_show")) {
                                    LOG.E("退出阅读banner", "唤起弹窗");
                                    PromoConfig.markExitPopupShown();
                                }
                                if (bundle.getBoolean("close_book")) {
                                    LOG.E("退出阅读banner", "关书");
                                    if (closeBook) {
                                        refreshCurrentPage(BookBrowserFragment.this);
                                    }
                                    invokeUpdateH5(BookBrowserFragment.this);
                                }
                            }
                        }
                    });
                }
            }
        } else {
            // On the banner path the popup is recorded only when the callback reports it shown;
            // here it is recorded as soon as the window is built.
            PromoConfig.markExitPopupShown();
            final WindowBackConfirm backConfirm = new WindowBackConfirm(getActivity());
            // Every button refreshes the page first when closeBook is set and ends with
            // invokeUpdateH5. The report and the book jump run only when the presenter and its
            // back-confirm info are non-null.
            backConfirm.setOnBottomBtnClickListener(new WindowBackConfirm.OnBottomBtnClickListener() {
                @Override
                public void onExitClick() {
                    if (closeBook) {
                        refreshCurrentPage(BookBrowserFragment.this);
                    }
                    if (getPresenterD(BookBrowserFragment.this) != null && ((BookPresenter) getPresenter10(BookBrowserFragment.this)).getBackConfirmInfo() != null) {
                        PromoConfig.reportExitClick(true, getBookId(), getBookName(), String.valueOf(((BookPresenter) peekPresenterTop(
                                BookBrowserFragment.this)).getBackConfirmInfo().bookId), ((BookPresenter) getPresenterK(BookBrowserFragment.this)).getBackConfirmInfo().bookName, "");
                    }
                    backConfirm.close();
                    invokeUpdateH5(BookBrowserFragment.this);
                }

                @Override
                public void onGoLookClick() {
                    if (closeBook) {
                        refreshCurrentPage(BookBrowserFragment.this);
                    }
                    if (getPresenterRef2(BookBrowserFragment
                                                 .this) != null && ((BookPresenter) getFragmentPresenter4(BookBrowserFragment.this)).getBackConfirmInfo() != null) {
                        PromoConfig.reportExitClick(false, getBookId(), getBookName(), String.valueOf(((BookPresenter) getPresenterAlt(
                                BookBrowserFragment.this)).getBackConfirmInfo().bookId), ((BookPresenter) getPresenter11(BookBrowserFragment.this)).getBackConfirmInfo().bookName, "confirm");
                    }
                    // Cleared before the recommended book is opened.
                    BookShelfFragment.sFirstShow = false;
                    if (getFragmentPresenter6(BookBrowserFragment
                                                      .this) != null && ((BookPresenter) getPresenter(BookBrowserFragment.this)).getBackConfirmInfo() != null) {
                        ActivityRouter.openBook(true, getActivity(), ((BookPresenter) getPresenterH(
                                BookBrowserFragment.this)).getBackConfirmInfo().target, null, -1, true);
                    }
                    invokeUpdateH5(BookBrowserFragment.this);
                }

                @Override
                public void onPicClick() {
                    if (closeBook) {
                        refreshCurrentPage(BookBrowserFragment.this);
                    }

                    if (getPresenterI(BookBrowserFragment
                                              .this) != null && ((BookPresenter) getPresenterRef(BookBrowserFragment.this)).getBackConfirmInfo() != null) {
                        PromoConfig.reportExitClick(false, getBookId(), getBookName(), String.valueOf(((BookPresenter) getPresenterForFont(
                                BookBrowserFragment.this)).getBackConfirmInfo().bookId), ((BookPresenter) getPresenterL(BookBrowserFragment.this)).getBackConfirmInfo().bookName, "pic");
                    }
                    BookShelfFragment.sFirstShow = false;
                    if (getPresenterM(BookBrowserFragment
                                              .this) != null && ((BookPresenter) peekPresenter(BookBrowserFragment.this)).getBackConfirmInfo() != null) {
                        ActivityRouter.openBook(true, getActivity(), ((BookPresenter) peekPresenterShared(
                                BookBrowserFragment.this)).getBackConfirmInfo().target, null, -1, true);
                    }
                    invokeUpdateH5(BookBrowserFragment.this);
                }
            });
            mControl.show(900000001, backConfirm);
            PromoConfig.reportExitShow(getBookId(), getBookName(), String.valueOf(mPresenter.getBackConfirmInfo().bookId), mPresenter.getBackConfirmInfo().bookName);
            backConfirm.setTvTitle(mPresenter.getBackConfirmInfo().title);
            backConfirm.setImageResource(mPresenter.getBackConfirmInfo().image);
        }
        // Posted rather than run inline, so the navigation bar is hidden after the current handler
        // message finishes, on both exit paths.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });
    }

    /**
     * These static accessors let other classes reach fragment fields. They dereference the
     * argument directly, so a null fragment throws.
     */
    public static FragmentPresenter accessPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void updateListView(BookBrowserFragment fragment, ListView actionView, boolean flag) {
        fragment.adjustIdeaDialog(actionView, flag);
    }

    public static FragmentPresenter currentPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static Time getTime(BookBrowserFragment fragment) {
        return fragment.time;
    }

    public static ConfigChangeListener getConfigListener(BookBrowserFragment fragment) {
        return fragment.configListener;
    }

    // Uses the fullscreen background in landscape or on tall screens (aspect ratio of at least 1.89).
    private void applyFullscreenBackground() {
        // Operator precedence makes this (landscape and not free mode with ad) or ratio >= 1.89.
        // The 1f forces float division: 19 and 10 give 1.9 and pass, where integer division would
        // give 1 and fail. A zero divisor gives Infinity for a positive numerator (passes) and NaN
        // for 0/0 (fails).
        if (!activity.isScreenPortrait() && !isFreeModeAndShowingAd() || lastChapterIndex4 * 1f / currentChapterIndex >= 1.89f) {
            layoutCore.setForceFullscreenBgContainLayout(true);
        } else {
            layoutCore.setForceFullscreenBgContainLayout(false);
        }
    }

    private void saveIdea(String remark, String summary, boolean isNote) {
        PercentIdeaBean bean = new PercentIdeaBean();
        bean.bookId = bookProvider.getBookItem().mID;
        bean.percent = layoutCore.getPageMaxPercentInChapter();
        // Stored 1-based: core chapter index 0 is saved as chapter 1.
        bean.chapterId = layoutCore.getPageMaxChapterIndex() + 1;
        bean.positionS = layoutCore.getPageMinPosition();
        bean.positionE = layoutCore.getPageMaxPosition();
        // The style field receives the creation time in milliseconds.
        bean.style = System.currentTimeMillis();
        // TextUtils.isEmpty covers both null and "". An unnamed chapter falls back to the
        // formatted label with the provider's 1-based number, so index 4 shows 5.
        bean.chapterName = TextUtils.isEmpty(layoutCore.getChapterNameCur()) ? String.format(
                APP.getString(R.string.idea_from_chapter),
                bookProvider.getChapterIndex() + 1) : layoutCore.getChapterNameCur();
        bean.remark = remark;
        // 1 for a note, 2 for any other idea.
        bean.noteType = !isNote ? 2 : 1;
        // The random UUID keeps two ideas saved at the same percent distinct; the percent prefix
        // alone would collide.
        bean.unique = bean.percent + "_" + UUID.randomUUID()
                .toString();
        bean.summary = summary;
        // Order: in-memory list, then persistent store, then listeners, then the info bar.
        // Listeners and the bar therefore see an idea that is already stored.
        ideaManager.addIdea(bean, false, null);
        PercentIdeaStore.getInstance()
                .insert(bean);
        ideaManager.notifyIdeaAdded(bean);
        layoutCore.onRefreshInfobar();
    }

    private void showCustomDistanceWindow(ThemeEntry curTheme) {
        // The guide message is sent only while the guide is still due.
        if (GuideUtil.needShowGuide("guideOld19")) {
            Message msg = Message.obtain();
            msg.what = 910034;
            APP.sendMessage(msg);
        }
        final WindowReadCustomDistance customWindow = new WindowReadCustomDistance(getActivity().
                                                           getApplicationContext());
        // Kept as the current top window until onClosed clears it through setTopWindow.
        currentWindow3 = customWindow;
        customWindow.isImmersive = isImmersiveMode();
        customWindow.setCustomSummary(curTheme);
        customWindow.setListenerSeek(new ListenerSeek() {
            @Override
            public void adjust(View v, int left, int top) {
                ThemeEntry customSummary = customWindow.getCustomSummary();
                if (customSummary != null) {
                    // Applies the custom entry's style and layout first, then the single value
                    // from the bar that moved.
                    configChanger.styleTo(customSummary.name);
                    configChanger.layoutTo(customSummary.name, 0, isActivityInBackground(
                            BookBrowserFragment.this), isBookControllerReady());
                }
                // Spacing bars move in tenths, so progress 15 sets 1.5. Padding bars move in
                // hundredths of an inch, converted to pixels for this device, so progress 25 is
                // 0.25 in.
                if (customWindow.mDuanLine_SeekBar == v) {
                    configChanger.sectSpaceTo(((float) left) / 10);
                } else if (customWindow.mLineLine_SeekBar == v) {
                    configChanger.lineSpaceTo(((float) left) / 10);
                } else if (customWindow.mUpLine_SeekBar == v) {
                    int pixel = Util.inToPixel(
                            BookBrowserFragment.this.getActivity()
                                    .getApplicationContext(), ((float) left) / 100);
                    configChanger.paddingTopTo(pixel, isBookControllerReady());
                } else if (customWindow.mBottomLine_SeekBar == v) {
                    int pixel = Util.inToPixel(BookBrowserFragment.this.getActivity()
                                                       .getApplicationContext(), ((float) left) / 100);
                    configChanger.paddingBottomTo(pixel, isBookControllerReady());
                } else if (customWindow.mLRLine_SeekBar == v) {
                    int pixel = Util.inToPixel(BookBrowserFragment.this.getActivity()
                                                       .getApplicationContext(), ((float) left) / 100);
                    configChanger.paddingLRTo(pixel, isBookControllerReady());
                }
                WindowReadFont wrf = ((WindowReadFont) mControl.getWindow(900000001));
                if (wrf != null) {
                    wrf.changeStyleSelected(customSummary);
                }
                BEvent.event("bkmu0605");
                reloadChapterFee(-2);
            }

            @Override
            public void onSeek(View view, int progress, int max) {

            }
        });
        customWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int type) {
                setTopWindow(BookBrowserFragment.this, null);
            }

            @Override
            public void onOpened(int type) {

            }
        });
        customWindow.setOnResetListener(new Runnable() {
            @Override
            public void run() {
                ThemeEntry customSummary = customWindow.getCustomSummary();
                if (customSummary != null) {
                    configChanger.styleTo(customSummary.name);
                    ThemeEntry entry = ((WindowReadFont) mControl.getWindow(900000001))
                            .getStyle2Layout(customSummary.name);
                    configChanger.layoutTo(entry.name, 0, isActivityInBackground(
                            BookBrowserFragment.this), isBookControllerReady());
                }
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = "书籍阅读页";
                data.page_key = getBookId();
                data.cli_res_type = "recovery";
                data.block_type = "distance";
                data.block_name = "自定义间距";
                Util.clickEvent(data);
            }
        });
        mControl.show(900000002, customWindow);
        ThemeStyle style = ThemeStyle.obtain(ConfigMgr.getInstance().getReadConfig().mUseStyle);
        ThemeLayout layout = ThemeLayout.obtain(ConfigMgr.getInstance().getReadConfig().mUseLayout, 0);
        // Starting positions use the same scales as the seek listener: padding x100, spacing x10.
        // Each bar's max is its MAX constant on that same scale.
        float ratioFloat1 = layout.paddingTop * 100;
        float ratioFloat2 = layout.paddingBottom * 100;
        float ratioFloat3 = layout.paddingLR * 100;

        // Math.rint rounds to nearest instead of truncating float error: if a product comes out as
        // 28.99998, a plain cast gives 28 while rint gives 29.
        int lineProgress1 = (int) Math.rint(ratioFloat1);
        int lineProgress2 = (int) Math.rint(ratioFloat2);
        int lineProgress3 = (int) Math.rint(ratioFloat3);

        float scaleFloat1 = style.lineSpace * 10;
        float scaleFloat2 = style.sectSpace * 10;

        int scaleProgress1 = (int) Math.rint(scaleFloat1);
        int scaleProgress2 = (int) Math.rint(scaleFloat2);

        customWindow.setLRDistance((int) (ThemeLayout.PADDING_LR_MAX * 100), 0, 1, lineProgress3);
        customWindow.setUpDistance((int) (ThemeLayout.PADDING_TB_MAX * 100), 0, 1, lineProgress1);
        customWindow.setBottomDistance((int) (ThemeLayout.PADDING_TB_MAX * 100), 0, 1, lineProgress2);


        customWindow.setLineDistance((int) (ThemeStyle.LINE_SPACE_MAX * 10), 0, 1, scaleProgress1);
        customWindow.setDuanDistance((int) (ThemeStyle.SECT_SPACE_MAX * 10), 0, 1, scaleProgress2);
        customWindow.setInited(true);
    }

    public static FragmentPresenter fetchPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static FragmentPresenter getPresenterD(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static FragmentPresenter obtainPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static ReaderDelegate getBottomBar(BookBrowserFragment fragment) {
        return fragment.bottomBar;
    }

    public static IdeaNoteManager getIdeaManager(BookBrowserFragment fragment) {
        return fragment.ideaManager;
    }

    private void initHighLighter() {
        // Created once and reused. The setters below run on every call, so the lighter always
        // points at the current core, idea manager and bookmarks.
        if (highLighter == null) {
            highLighter = new HighLighter(getHandler());
        }
        highLighter.setIsVertical(drawing2);
        highLighter.setIdeaManager(ideaManager);
        highLighter.setCore(layoutCore);
        layoutCore.setCoreDrawCallback(highLighter);
        highLighter.setBookMarks(bookProvider.getBookMarks());
        highLighter.setInsertAdListener(this);
    }

    private void onDownloadChapFinish(int which, int chapterId, boolean b) {
        layoutCore.notifyDownLoadChapFinish(true);
    }

    private void scheduleDelayedRefresh() {
        // Message 200004 arrives 200 ms later. Calling again before then queues a second message;
        // it does not replace the first.
        getHandler().sendEmptyMessageDelayed(200004, 200);
    }

    private void showGuide(String why) {
        // Returns before any GuideUI is created when the guide is no longer due. Once created, the
        // instance is reused across calls.
        if (!GuideUtil.needShowGuide("guideOld19", 1001)) return;
        if (guideUI == null) {
            guideUI = new GuideUI();
        }
        guideUI.postShow(getActivity(), rootLayout, "guideOld19");
    }

    public static FragmentPresenter presenterOf(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void applyLayoutChange(BookBrowserFragment fragment, boolean load, int left, int top, int height, String chapterId, IdeaLoadHandler handler) {
        fragment.showIdeaPopup(load, left, top, height, chapterId, handler);
    }

    public static FragmentPresenter lookupPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static ReaderDelegate setBottomBar(BookBrowserFragment fragment, ReaderDelegate delegate) {
        fragment.bottomBar = delegate;
        return delegate;
    }

    public static void runLayoutRefresh(BookBrowserFragment fragment) {
        fragment.showBookReport();
    }

    /**
     * Holds the fragment weakly, so registering this observer does not keep a closed fragment
     * alive. Once the fragment is collected, changes are ignored.
     */
    public static class ConfigChangeListener implements IdeaNoteManager.ConfigChangeObserver {
        public WeakReference<BookBrowserFragment> mReference;

        public ConfigChangeListener(BookBrowserFragment activity) {
            mReference = new WeakReference<>(activity);
        }

        @Override
        public void onIdeasChanged(boolean add, ArrayList<Integer> list) {
            // Config is reapplied only when the changed pages include the pending page index;
            // changes to other pages are ignored.
            if (mReference != null && mReference.get() != null && mReference.get().layoutCore != null
                    && list.contains(getPendingPageIndex(mReference.get()))) {
                mReference.get().layoutCore.applyConfigChange();
            }
        }
    }

    public class KeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // While a window is open, volume keys return false so they are not consumed here and
            // keep their normal handling. All other keys go to the core.
            if (mControl.hasShowWindow()) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    return false;
                }
            }

            int key_jni_code = Util.getJNIKeyEventCode(event);
            int key_jni_action = Util.getJNIKeyEventAction(event);
            return layoutCore.onKey(key_jni_code, key_jni_action);
        }
    }

    private void initKeyListener() {
        keyListener = new KeyListener();
    }

    private void toggleScreenOrientation() {
        // Rotation is refused in multi-window mode.
        if (APP.isInMultiWindowMode) {
            APP.showToast(R.string.tip_read_screendir_limit_m);
            return;
        }

        final int orientation = activity.getRequestedOrientation();
        // flag is true when portrait is currently requested. A portrait request without "type_all"
        // authorization opens the order screen instead of rotating.
        boolean flag = (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        if (!(flag) || FeatureAuthorizer.getInstance().isAuthorized("type_all")) {
            // Free mode blocks the switch before the ad check runs.
            if (adCloseHelper != null && adCloseHelper.isFreeMode()) {
                APP.showToast(getResources().getString(R.string.free_mode_not_support, "横屏阅读"));
                return;
            }
            runAfterAdCheck(new Runnable() {
                @Override
                public void run() {
                    // screenDirectionTo receives the orientation read before the change, and the
                    // event logs the config value after that call. applyTurnMode runs whether or
                    // not the direction is locked.
                    if (!bookProvider.isScreenDirectionLocked()) {
                        configChanger.screenDirectionTo(orientation);
                        getTextActivity(BookBrowserFragment.this).
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        ArrayMap< String, String> map = new ArrayMap<>();
                        map.put("tg", ConfigMgr.getInstance().getReadConfig().mScreenDirection + "");
                        BEvent.event("bkmu_Screen_Rotation", map);
                    } else {
                        APP.showToast(R.string.tip_read_screendir_limit);
                    }
                    applyTurnMode(BookBrowserFragment.this, true);
                }
            });
        } else {
            FreeControl.getInstance().jump2OrderFullScreen();
        }
    }

    private void checkNextPage(boolean current, int chapterIndex, int first, int second, int last, Bundle bundle) {
        layoutCore.hasNextPageThisChap();
    }

}
