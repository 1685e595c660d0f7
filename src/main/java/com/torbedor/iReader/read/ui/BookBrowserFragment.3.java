package com.torbedor.iReader.read.ui;

import android.content.BroadcastReceiver;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import be.BookPresenter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.HighLine.TaggingLayout;
import com.torbedor.iReader.read.HighLine.TaggingView;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.iReader.ui.window.WindowSite;
import com.torbedor.iReader.voice.entity.Relation;

import ac.TtsController;
import bc.TtsModeCallback;
import bc.TtsModeHelper;
import h9.ClickStatistics;
import java.util.Map;
import jc.BookOrderManager;
import jc.BookmarkPresenter;
import jc.CacheManagerImpl;
import jc.CatalogLoader;
import jc.ChapterStateListener;
import jc.PageStateHolder;
import jc.ReaderEventListener;
import lc.ReaderDelegate;
import app.reader.chapter.BookContext;
import u8.ChapPageAdvInserter;
import ve.RelationHelper;
import xd.SeekListener;

public class BookBrowserFragment extends BaseFragment<BookPresenter>
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReaderEventListener, JNIChapterGraphKeywordCallback {

    public SystemBarTintManager systemBarTintManager;
    public LayoutCore layoutCore;
    public GalleryManager galleryManager;
    public ReadDuration readDuration;
    public boolean isAdShowing;
    public ConfigChanger configChanger;       // 应用阅读配置的切换器
    public boolean isMenuShowing;
    public ReadDuration listenDuration;
    public int adPosition;
    public TtsController ttsController;
    public TWSManager twsManager;
    public boolean isTtsStarted;
    public CatalogLoader catalogLoader;
    public CacheManagerImpl cacheManager;
    public boolean isPaused;
    public CountDownTimer countDownTimer;
    public View.OnKeyListener keyListener;
    public JNIDividePageCallback dividePageCallback;
    public JNINavigationCallback navigationCallback;
    public BroadcastReceiver broadcastReceiver;
    public boolean isScreenLocked;
    public GestureDetector gestureDetector;
    public boolean isChapterLoading;
    public BookView bookView;
    public BookmarkPresenter bookmarkPresenter;
    public boolean isListenRead;              // 听书模式
    public ChapterStateListener chapterStateListener;
    public boolean isAIRead;                  // AI 朗读模式
    public FrameLayout rootLayout;
    public ReaderDelegate readerDelegate;
    public RectF tipRect;
    public boolean isViewCreated;
    public boolean isFirstResume;
    public boolean isBookOpened;
    public int openMode;
    public boolean isGuideShowing;
    public boolean isFinishing;
    public LayoutInflater layoutInflater;
    public String bookPath;
    public WindowBase currentWindow;
    public Activity_BookBrowser_TXT browserActivity;
    public AbsWindow popupWindow;
    public String pageKey;
    public PageStateHolder pageStateHolder;
    public BookContext bookProvider;          // 书籍提供者：管理书籍数据、翻页、进度
    public IReadWidget readWidget;
    public AbsWindow floatWindow;
    public boolean hasRelation;               // 是否有关联直播
    public String chapterKey;
    public AbsWindow ttsWindow;
    public int targetChapterIndex = -1;
    public boolean isFirstLoad = true;
    public boolean isFlipping = false;
    public boolean isChapPageAdvInserted = false;
    public boolean hasSeekJumped = false;
    /**
     * The relation is applied before hasRelation is set. The flag later feeds the TTS window and
     * the live_read event value.
     */
    public RelationHelper.Listener relationListener = new RelationHelper.Listener() {
        @Override
        public void onRelation(Relation relation) {
            BookBrowserFragment.applyRelation(BookBrowserFragment.this, relation);
            BookBrowserFragment.this.hasRelation = true;
        }
    };

    private void showTtsWindow(int tg) {
        core readCore = layoutCore;
        // Nothing happens unless the core exists and a book is open.
        if (readCore != null && readCore.isBookOpened()) {
            browserActivity.setProgressDialogNeedHideNavBar(true);
            SystemBarUtil.closeNavigationBar(getActivity());
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("tg", String.valueOf(tg));
            BEvent.event("bkmu1302", map);
            boolean isTtsMode = TtsModeHelper.isTtsMode();
            int ttsType = 3;
            boolean titleBarVisible = false;
            if (isTtsMode) {
                // 正在朗读时先暂停
                if (ttsController.isStatus(TTSStatus.Play)) {
                    ttsController.setCallbackEnabled(false);
                    ttsController.pause();
                    FragmentPresenter presenter = this.mPresenter;
                    if (presenter != null) {
                        ((BookPresenter) presenter).onTtsStateChanged(3, null);
                    }
                    ttsController.setCallbackEnabled(true);
                }
            } else if (TtsModeHelper.isTwsMode()) {
                twsManager.setPlaying(false);
            }
            Config_Read readConfig = ConfigMgr.getInstance().getReadConfig();
            // Any non-zero mTTSMode maps to 1.
            int checkText = readConfig.mTTSMode == 0 ? 0 : 1;
            WindowReadTTS window = new WindowReadTTS(getActivity().getApplicationContext());
            ttsWindow = window;
            window.isImmersive = isImmersive();
            // In TWS mode with the system bar hidden, the bar is shown for the window. The padding
            // is the menu head height, or the status bar height in multi-window mode. onClosed
            // hides the bar again.
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && TtsModeHelper.isTwsMode()) {
                SystemBarUtil.setSystemBarEnabled(systemBarTintManager, true);
                browserActivity.showSystemStatusBar();
                if (!APP.isInMultiWindowMode) {
                    window.setBarPadding(IMenu.MENU_HEAD_HEI);
                } else {
                    window.setBarPadding(getStatusBarHeight(getActivity()));
                }
            }
            window.setTwsListener(new TtsTwsListener(this, readConfig, window));
            window.setListenerWindowStatus(new ListenerWindowStatus() {
                @Override
                public void onClosed(int id) {
                    // Playback resumes only when the closed window is this one. The nav bar,
                    // ttsWindow reset and bar hiding below run for any id.
                    if (window.getId() == id) {
                        if (TtsModeHelper.isTtsMode()) {
                            BookBrowserFragment.this.ttsController.resume();
                        } else if (TtsModeHelper.isTwsMode()) {
                            BookBrowserFragment.this.twsManager.resume();
                        }
                        if (BookBrowserFragment.this.isPageVisible() && BookBrowserFragment.presenterForTtsCheck(BookBrowserFragment.this) != null) {
                            ((BookPresenter) BookBrowserFragment.presenterForTtsResume(BookBrowserFragment.this)).onTtsStateChanged(2, null);
                        }
                    }
                    BookBrowserFragment.getBrowserActivity(BookBrowserFragment.this).setProgressDialogNeedHideNavBar(false);
                    SystemBarUtil.closeNavigationBar(BookBrowserFragment.this.getActivity());
                    BookBrowserFragment.setTtsWindow(BookBrowserFragment.this, null);
                    if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                        SystemBarUtil.setSystemBarEnabled(BookBrowserFragment.getSystemBarTintManager(BookBrowserFragment.this), false);
                        BookBrowserFragment.getBrowserActivity(BookBrowserFragment.this).hideSystemStatusBar();
                    }
                }

                @Override
                public void onOpened(int id) {}
            });
            window.setIsListenRead(isListenRead);
            window.setIsAIRead(isAIRead);
            window.setIsRelation(hasRelation);
            window.init(TtsModeHelper.isTwsMode() ? twsManager.getSpeed() : readConfig.mTTSSpeed, ttsController.getPlayMode(),
                    ttsController.getLocalVoice(), ttsController.getOnlineVoice(), ttsController.getVoiceType(),
                    ttsController.getTimerMode(), ttsController.getTimerValue());
            window.setButtomBackground(com.syhzx.wyxiaoshuo.R.color.color_FA1A1C20);
            window.noPaddingBottom = true;
            // The window is shown before its title bar, check text, discount, timeout and back
            // button are set.
            mControl.show(900000004, window);
            // The title bar shows only in TWS mode with audio or listen-read. Otherwise it is
            // false.
            window.setTitleBarVisible(TtsModeHelper.isTwsMode() && (twsManager.hasAudio || isListenRead) ? true : titleBarVisible);
            // The last argument is 3 in TTS mode. Otherwise it is 2 for AI read and 1 for the
            // rest.
            window.setCheckText(checkText, readConfig.mTTSVoiceL, readConfig.mTTSVoiceO, !TtsModeHelper.isTtsMode() ? isAIRead ? 2 : 1 : ttsType);
            window.setDiscountDesc(twsManager.getDiscountDesc());
            window.isShowBuyButton(twsManager.shouldShowBuyButton());
            // The timeout is refreshed first, since the next line reads the static field.
            TtsModeHelper.refreshTimeout();
            window.setTimeout(TtsModeHelper.timeout, true);
            window.setBackButtonVisible(twsManager.showBackButton);
            if (TtsModeHelper.isTwsMode()) {
                window.showTipPopWindow();
            }
            TtsModeHelper.setCallback(new TtsModeCallback(this));
            // Any failure while building the exposure event is swallowed. The window is already
            // shown by this point.
            try {
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = bookProvider.getBookItem().mName;
                data.page_key = pageKey;
                data.cli_res_type = "expose";
                data.block_type = "window";
                data.block_name = "tts\u5f39\u7a97";
                Map ext = new ArrayMap<>();
                // read_listen is "0" outside TWS mode, "2" for AI read and "1" for other TWS use.
                ext.put("read_listen", TtsModeHelper.isTwsMode() ? isAIRead ? "2" : "1" : "0");
                ext.put("live_read", !isListenRead && !hasRelation ? "0" : "1");
                ext.put("down_voice", !ttsController.isVoiceDownloaded() ? "1" : "0");
                // The voice name is sent only outside TWS mode. In TWS mode it is always "1".
                ext.put("voice", !TtsModeHelper.isTwsMode() ? ttsController.getVoiceName() : "1");
                data.ext = ext;
                Util.showEvent(data);
            } catch (Throwable e) {}
        }
    }

    public static void refreshLayoutOf(BookBrowserFragment fragment) {
        fragment.refreshLayout();
    }

    public static BookmarkPresenter setBookmarkPresenter(BookBrowserFragment fragment, BookmarkPresenter presenter) {
        fragment.bookmarkPresenter = presenter;
        return presenter;
    }

    public static FragmentPresenter presenterOf(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static FragmentPresenter presenterFrom(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void restoreReadStateOf(BookBrowserFragment fragment) {
        fragment.restoreReadState();
    }

    // 同步书籍的自动订阅状态
    private void syncAutoOrder() {
        BookContext provider = bookProvider;
        if (provider != null) {
            BookItem item = provider.getBookItem();
            // Only books the order manager holds are synced. updateProgress(0, 0) runs only when
            // the auto-order flag actually changed.
            if (item != null && BookOrderManager.getInstance().contains(item.mBookID)) {
                int autoOrder = BookOrderManager.getInstance().isAutoOrder(item.mBookID) ? 1 : 0;
                if (autoOrder != item.mAutoOrder) {
                    item.mAutoOrder = autoOrder;
                    bookProvider.updateProgress(0.0F, 0.0F);
                }
            }
        }
    }

    private void initReadProgressBar(ReadMenu_Bar bar) {
        boolean byPage = ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage;
        core readCore = layoutCore;
        // The last argument is 2 in two-page layout and 1 otherwise.
        bar.initWindowReadProgress(readCore, byPage, 0, readCore.isTwoPage() ? 2 : 1);
        // The position is captured once, when the bar is set up. Every saveResetPosition below
        // stores this same snapshot, so "Reset" returns to where the menu opened, not to the last
        // seek.
        String position = layoutCore.getPosition();
        bar.setListenerChangeSeek(new SeekListener() {
            @Override
            public void onSeek(View view, float progress) {
                BookBrowserFragment.this.savePositionMark(false);
                BookBrowserFragment.this.bookProvider.saveResetPosition(position);
                // In page mode the progress is a page number. Otherwise it is scaled by 10000, so
                // 2500 jumps to 0.25 of the book.
                if (byPage) {
                    BookBrowserFragment.this.bookProvider.jumpToPage((int) progress);
                } else {
                    BookBrowserFragment.this.bookProvider.jumpToPercent(progress / 10000.0F);
                }
                BookBrowserFragment.afterJump(BookBrowserFragment.this);
                BEvent.event("bkmu1002");
            }
        });
        bar.setListenerSeekBtnClick(new ListenerSeekBtnClick() {
            @Override
            public void onClick(int current, int step, boolean isNext, boolean isPrev) {
                BookBrowserFragment.this.bookProvider.saveResetPosition(position);
                // Books of type 10 take a separate path. There, Next moves a whole chapter and
                // returns before hasSeekJumped is set, while Prev still turns one page.
                if (BookBrowserFragment.this.bookProvider.getBookItem().mType != 10) {
                    // In this branch Prev wins over Next when both flags are set. A step of 0
                    // outside page mode does nothing.
                    if (isPrev) {
                        BookBrowserFragment.this.bookProvider.turnPrev(0, 0);
                    } else if (isNext) {
                        BookBrowserFragment.this.bookProvider.turnNext(0, 0);
                    } else if (byPage) {
                        BookBrowserFragment.this.bookProvider.jumpToPage(current + step);
                    } else if (step > 0) {
                        BookBrowserFragment.this.bookProvider.turnNext(0, 0);
                    } else if (step < 0) {
                        BookBrowserFragment.this.bookProvider.turnPrev(0, 0);
                    }
                } else {
                    if (isNext) {
                        BookBrowserFragment.this.bookProvider.nextChapter();
                        return;
                    }
                    if (isPrev) {
                        BookBrowserFragment.this.bookProvider.turnPrev(0, 0);
                        return;
                    }
                    if (byPage) {
                        BookBrowserFragment.this.bookProvider.jumpToPage(current + step);
                    } else if (step > 0) {
                        BookBrowserFragment.this.bookProvider.turnNext(0, 0);
                    } else if (step < 0) {
                        BookBrowserFragment.this.bookProvider.turnPrev(0, 0);
                    }
                    // hasSeekJumped is set only for type 10 books, and only on the page-jump or
                    // step path.
                    BookBrowserFragment.this.hasSeekJumped = true;
                }
            }
        });
        bar.setPreNextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every view given this listener must carry a non-null String tag. Tags other than
                // Reset, Pre and Next are ignored.
                String tag = (String) view.getTag();
                if (tag.equalsIgnoreCase("Reset")) {
                    String resetPosition = BookBrowserFragment.this.bookProvider.getResetPosition();
                    if (resetPosition != null) {
                        BookBrowserFragment.this.bookProvider.jumpToPosition(resetPosition);
                        BookBrowserFragment.afterJump(BookBrowserFragment.this);
                    }
                    BookBrowserFragment.updateReadMenu(BookBrowserFragment.this, bar);
                } else if (tag.equalsIgnoreCase("Pre")) {
                    BookBrowserFragment.this.savePositionMark(false);
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("tg", String.valueOf(0));
                    map.put("cid", String.valueOf(BookBrowserFragment.this.bookProvider.getBookItem().mBookID));
                    BEvent.event("bkmu1001", map);
                    BookBrowserFragment.this.bookProvider.saveResetPosition(position);
                    if (!BookBrowserFragment.this.bookProvider.hasPrevChapter()) {
                        APP.showToast(com.syhzx.wyxiaoshuo.R.string.read_pre_Chap_frist);
                    } else {
                        BookBrowserFragment.this.bookProvider.prevChapter();
                        BookBrowserFragment.afterJump(BookBrowserFragment.this);
                    }
                    BookBrowserFragment.updateReadMenu(BookBrowserFragment.this, bar);
                } else if (tag.equalsIgnoreCase("Next")) {
                    BookBrowserFragment.this.savePositionMark(false);
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("tg", String.valueOf(1));
                    map.put("cid", String.valueOf(BookBrowserFragment.this.bookProvider.getBookItem().mBookID));
                    BEvent.event("bkmu1001", map);
                    BookBrowserFragment.this.bookProvider.saveResetPosition(position);
                    ClickStatistics.getInstance().onClick("CLI_bkmu1001", "ReadMenu");
                    if (!BookBrowserFragment.this.bookProvider.hasNextChapter()) {
                        APP.showToast(com.syhzx.wyxiaoshuo.R.string.read_next_Chap_last);
                    } else {
                        BookBrowserFragment.this.bookProvider.nextChapter();
                        // After nextChapter, navigation runs 200 ms later through the content
                        // view. The Pre branch calls afterJump immediately instead.
                        BookBrowserFragment.getContentView(BookBrowserFragment.this).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BookBrowserFragment.navigateChapter(BookBrowserFragment.this, false, false);
                            }
                        }, 200L);
                    }
                    BookBrowserFragment.updateReadMenu(BookBrowserFragment.this, bar);
                }
            }
        });
        // A divide-page callback exists only in page mode. Otherwise any earlier one is dropped.
        if (byPage) {
            dividePageCallback = new JNIDividePageCallback() {
                @Override
                public void onChange(int status) {
                    bar.onChangeDivideStatus(status);
                }

                @Override
                public void onEnd() {
                    // The end of division and a successful navigation both report status 99 to the
                    // bar.
                    bar.onChangeDivideStatus(99);
                    BookBrowserFragment.handleDividePageEnd(BookBrowserFragment.this);
                }

                @Override
                public void onStart() {}
            };
        } else {
            dividePageCallback = null;
        }
        navigationCallback = new JNINavigationCallback() {
            @Override
            public void onNavigationSuccess() {
                bar.onChangeDivideStatus(99);
            }
        };
    }

    private final void openChapter(int bookId, int chapter) {
        openChapter(bookId, chapter, true);
    }

    // 在选中区域上方（空间不足时在下方）弹出标注气泡
    private final void showTaggingWindow(String text, Rect rect, View.OnClickListener listener) {
        // The bubble is centred over the selection and clamped inside the book view. Example: rect
        // 100..300 and width 160 give x = 100 + 100 - 80 = 120; if the right edge passes
        // measuredWidth, the bubble is pulled left so it ends paddingH short of the edge.
        int measuredWidth = bookView.getMeasuredWidth();
        int measuredHeight = bookView.getMeasuredHeight();
        int paddingH = getResources().getDimensionPixelSize(com.syhzx.wyxiaoshuo.R.dimen.padding_margin_15);
        int paddingV = getResources().getDimensionPixelSize(com.syhzx.wyxiaoshuo.R.dimen.padding_margin_10);
        // The text wraps at the display width less four horizontal paddings (paddingH << 2), which
        // is also the ScrollView width below.
        int maxWidth = DeviceInfor.DisplayWidth(getActivity()) - (paddingH << 2);
        TaggingLayout layout = new TaggingLayout(getActivity());
        TaggingView view = new TaggingView(getActivity().getApplicationContext(), text, maxWidth);
        int width = view.mWidth + paddingH * 2;
        // The height includes the triangle so that the gap and flip checks use the full bubble
        // size.
        int height = view.mHeight + paddingV * 2 + layout.getTriangleHeight();
        int left = rect.left;
        int x = left + (rect.right - left) / 2 - width / 2;
        int y = rect.top - height - 5;
        int triangleWidth = layout.getTriangleWidth();
        int windowX;
        if (x < 0) {
            windowX = paddingH;
        } else {
            windowX = x + width > measuredWidth ? measuredWidth - width - paddingH : x;
        }
        int left1 = rect.left;
        // The triangle offset is relative to the window's left edge, so it stays under the
        // selection centre after clamping. With the example above it is 200 - (triangleWidth / 2 +
        // 120).
        int triangleX = left1 + (rect.right - left1) / 2 - (triangleWidth / 2 + windowX);
        layout.setTriangle(triangleX, true);
        float pivotY;
        // A negative y means there is no room above. The bubble goes to whichever side has more
        // space, and its height is capped to that space so the ScrollView scrolls instead of
        // leaving the view.
        if (y < 0) {
            int spaceAbove = rect.top - 5;
            y = rect.bottom;
            int spaceBelow = measuredHeight - y - 5;
            if (spaceAbove < spaceBelow) {
                layout.setTriangle(triangleX, false);
                height = spaceBelow <= height ? spaceBelow : height;
                pivotY = 0.0F;
            } else {
                if (spaceAbove <= height) {
                    height = spaceAbove;
                }
                y = rect.top - height;
                pivotY = 1.0F;
            }
        } else {
            pivotY = 1.0F;
        }
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setLayoutParams(new WindowManager.LayoutParams(maxWidth, -2));
        scrollView.addView(view);
        scrollView.setVerticalScrollBarEnabled(false);
        layout.addView(scrollView);
        layout.setBackgroundColor(0);
        layout.setPadding(paddingH, paddingV, paddingH, paddingV);
        if (listener != null) {
            view.setOnClickListener(listener);
        }
        WindowSite site = new WindowSite(getActivity().getApplicationContext(), windowX, y, width, height);
        int left2 = rect.left;
        // The pivot X is the selection centre as a fraction of the bubble width, (200 - 120) / 160
        // = 0.5 in the example. Pivot Y is 0 when the bubble hangs below and 1 when it sits above.
        site.setWindowPivotY(pivotY, (left2 + (rect.right - left2) / 2 - windowX) * 1.0F / width);
        site.setBodyView(layout);
        mControl.show(900000002, site);
    }

    public static void resetReadStateOf(BookBrowserFragment fragment) {
        fragment.resetReadState();
    }

    public static boolean isGuideShowing(BookBrowserFragment fragment) {
        return fragment.isGuideShowing;
    }

    public static FragmentPresenter presenterOfFragment(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static FragmentPresenter presenterFromFragment(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void logEventOf(BookBrowserFragment fragment, Bundle bundle, Object[] params) {
        fragment.logEvent(bundle, params);
    }

    // 调整自动滚屏速度，范围 1~100
    private void changeAutoScrollSpeed(int delta) {
        int speed = ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed + delta;
        // The speed is clamped to 1..100. The toast shows 101 - speed, so a stored 1 reads as 100
        // and a stored 100 reads as 1.
        if (speed > 100) {
            speed = 100;
        }
        if (speed < 1) {
            speed = 1;
        }
        // The value is saved to the config first and then pushed to the layout core, so both hold
        // the same clamped value.
        configChanger.autoScrollSpeedTo(speed);
        layoutCore.setConfigScrollSpeed(speed);
        APP.showToast(APP.getString(com.syhzx.wyxiaoshuo.R.string.tip_scroll_speed) + (101 - speed));
    }

    private void insertChapPageAdv() {
        LOG.D("chapad2", "insertChapPageAdv mIsChapPageAdvInserted: " + isChapPageAdvInserted);
        // The flag is set before the insert, so insertion happens at most once per fragment even
        // if it fails. While the provider or its BookItem is null, the flag stays false and a
        // later call can retry.
        if (!isChapPageAdvInserted) {
            BookContext provider = bookProvider;
            if (provider != null && provider.getBookItem() != null) {
                isChapPageAdvInserted = true;
                new ChapPageAdvInserter(layoutCore, bookProvider.getBookItem().mBookID).insert();
                return;
            }
        }
        LOG.D("chapad2", "insertChapPageAdv not valid, so return");
    }
}
