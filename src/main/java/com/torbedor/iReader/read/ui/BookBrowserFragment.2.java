package com.torbedor.iReader.read.ui;
import android.content.BroadcastReceiver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import addata.AdDataManager;
import book.BookProvider;
import book.ChapterBookProvider;
import book.SerialBookProvider;
import bookinfo.ReadBookInfo;
import bookshelf.BookShelfController;
import browser.BookPresenter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.module.idriver.ad.AdIdSpec;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.module.proxy.BusinessProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.voice.entity.Relation;

import download.ChapterDownloadManager;

import preload.ChapterDownloadConfig;
import preload.ChapterPreloadConfig;
import preload.ChapterPreloader;

import readad.ReadAdManager;

import readhelper.BookMarkHelper;
import readhelper.CatalogLoader;
import readhelper.ReadPageHelper;
import readhelper.ReaderEventListener;

import readmode.ReadModeConfig;

import relation.RelationManager;

import tts.TtsController;

/**
 * Reader screen for one book: it opens the book through the provider and engine, then wires up
 * catalog, preloading, ads, guide, durations and orientation. Engine, navigation and token
 * callbacks arrive through the implemented interfaces.
 */
public class BookBrowserFragment extends BaseFragment<BookPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReaderEventListener, JNIChapterGraphKeywordCallback {

    public boolean autoScrolling;
    public SystemBarTintManager systemBarTintManager;
    public boolean adShowing;
    public LayoutCore layoutCore;
    public GalleryManager galleryManager;
    public ReadDuration readDuration;
    public ConfigChanger configChanger;
    public ReadDuration listenDuration;
    public HighLighter highLighter;
    public Searcher searcher;
    public TtsController ttsController;
    public TWSManager twsManager;
    public CatalogLoader catalogLoader;
    public int jumpChapterIndex;
    public String bookPath;
    public boolean hasMagazineCatalog;
    public CountDownTimer countDownTimer;
    public AbsWindow currentWindow;
    public int lastPageIndex;
    public JNINavigationCallback navigationCallback;
    public ChapterPreloader chapterPreloader;
    public BroadcastReceiver receiver;
    public ReadAdManager readAdManager;
    public BookView bookView;
    public Relation relation;
    public PreloadListener preloadListener;
    public boolean adPaused;
    public BookMarkHelper bookMarkHelper;
    public int bottomViewOffset;
    public FrameLayout rootLayout;
    public long bookOpenTime;
    public boolean isDocumentReady;
    public Paint paint;
    public boolean isOrientationLocked;
    public int touchSlop;
    public boolean guideShown;
    public String startPosition;
    public float touchX;
    public boolean isAutoFlip;
    public boolean chapterEnd;
    public Rect visibleRect;
    public int chapterIndexCache;
    public boolean initialChapterHandled;
    public boolean isCurrentPage;
    public boolean adRequested;
    public WindowBase menuWindow;
    public int openRetryCount;
    public WindowCustomBackgroundTheme backgroundThemeWindow;
    public Activity_BookBrowser_TXT activity;
    public View contentView;
    public String bookId;
    public ReadPageHelper readPageHelper;
    public boolean bookOpened;
    public BookProvider bookProvider;
    public IReadWidget readWidget;
    public boolean pendingOpenError;
    public boolean bookmarkAdded;
    public GuideUI guideUI;
    public boolean reopenRequested;
    public AdDataManager adDataManager;
    public String adInsertPageKey = "ad_insert_page_new";
    public int pageIndex = -1;
    public MotionEvent downEvent = null;
    public ReadBookInfo readBookInfo = new ReadBookInfo();
    public int currentChapter = -1;
    public int lastChapterIndex = -1;
    public int bottomMarginPx = Util.dipToPixel2(6);
    public boolean feeEnabled = true;
    public boolean portraitRequested = false;
    public boolean startPositionValid = true;
    public boolean startPositionApplied = false;

    /**
     * Applies the relation before marking that one has been received.
     */
    public RelationManager.RelationCallback relationListener = new RelationManager.RelationCallback() {
        @Override
        public void onRelationChanged(Relation relation) {
            BookBrowserFragment.applyRelation(BookBrowserFragment.this, relation);
            BookBrowserFragment.this.hasRelation = true;
        }
    };

    /**
     * Draws the cached video frame for between-page ads. drawVideoBitmap draws only when the cache
     * entity exists and either draws a default rect or holds a bitmap.
     */
    public final PageView.AdPageVideoBitmapCallback videoBitmapCallback = new PageView.AdPageVideoBitmapCallback() {
        @Override
        public boolean drawVideoBitmap(Canvas canvas, int type) {
            if(getVideoCacheEntity(BookBrowserFragment.this) != null && (getVideoCacheEntity(BookBrowserFragment.this).isDrawDefaultRect() || getVideoCacheEntity(BookBrowserFragment.this).getVideoBitmap() != null)){
                return drawVideoCache(BookBrowserFragment.this, canvas, getVideoCacheEntity(BookBrowserFragment.this));
            }
            return false;
        }

        @Override
        public boolean isNeedDrawVideoBitmap(int type) {
            boolean result = false;
            // Only effect mode 1 can report a video bitmap; every other mode returns false.
            if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 1) {
                if (layoutCore != null && layoutCore.getPageAdList(type) != null && layoutCore.getPageAdList(type).length > 0) {
                    for (JNIAdItem adItem : layoutCore.getPageAdList(type)) {
                        // Only the first between-page ad item is used; the loop stops after it.
                        if (adItem != null && adItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value) {
                            // The ad type picks the page ad position manager or the chapter one
                            // for the drawing cache.
                            if(AdIdSpec.getAdType(adItem.adId) == 50331648){
                                setDrawingCacheEntity(BookBrowserFragment.this, AdUtil.getAdVideoDrawingCache(getPageAdPosManager(BookBrowserFragment.this), getActivity(), adItem.adId));
                            }else {
                                setDrawingCacheEntity(BookBrowserFragment.this, AdUtil.getAdVideoDrawingCache(getChapAdPosManager(BookBrowserFragment.this), getActivity(), adItem.adId));
                            }
                            // True only under the same condition drawVideoBitmap checks, so the
                            // need query and the draw agree.
                            result = getVideoCacheEntity(BookBrowserFragment.this) == null || (!getVideoCacheEntity(BookBrowserFragment.this).isDrawDefaultRect() && getVideoCacheEntity(BookBrowserFragment.this).getVideoBitmap() == null) ? false : true;
                            break;
                        }
                    }
                }
            }
            return result;
        }
    };

    public boolean adInsertPage = false;
    public ArrayMap<String, String> adParams = new ArrayMap<>();
    public ArrayMap<String, RectF> adRects = new ArrayMap<>();

    public BookBrowserFragment() {
        setPresenter(new BookPresenter(this));
    }

    public static void resetPaging(BookBrowserFragment fragment){
        fragment.toggleScreenOrientation();
    }

    public static BookMarkHelper setCatalogHelper(BookBrowserFragment fragment, BookMarkHelper helper){
        fragment.bookMarkHelper = helper;
        return helper;
    }

    public static void reloadLayout(BookBrowserFragment fragment){
        fragment.initTouchListener();
    }

    public static FragmentPresenter getPresenter(BookBrowserFragment fragment){
        return fragment.mPresenter;
    }

    public static void applyTurnMode(BookBrowserFragment fragment, boolean visible){
        fragment.setMenuVisible(visible);
    }

    /**
     * Dismisses window 900000003, clears the highlight picture and leaves highlight mode in the
     * engine. Pass false to skip the page refresh when the caller refreshes itself.
     */
    private void clearHighlightState(boolean refreshPage) {
        mControl.dissmiss(900000003);
        highLighter.clearPicture();
        layoutCore.exitHighlight();
        if (refreshPage) {
            scheduleRefreshPage();
        }
    }

    /**
     * Unwraps a HeaderViewListAdapter when the list has headers or footers. If the list holds
     * neither adapter type, a new adapter that is not attached to the list is returned.
     */
    private ReadListAdapter getReadListAdapter(ListView listView, boolean enabled) {
        ReadListAdapter adapter = new ReadListAdapter(null, false, enabled);
        if (listView.getAdapter() instanceof ReadListAdapter) {
            adapter = (ReadListAdapter) listView.getAdapter();
        } else if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            adapter = (ReadListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        }
        return adapter;
    }

    /**
     * 初始化绘制画笔
     */
    private void initPaint() {
        // The paint is created once and reused.
        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.parseColor("#000000"));
            paint.setAntiAlias(true);
        }
    }

    private final void onBookOpenSuccess(int openType) {
        activity.onBookOpened();
        // Error and reopen flags are cleared before this open attempt.
        pendingOpenError = false;
        reopenRequested = false;
        // Local serial books load the catalog before openBook; remote serial books do it after a
        // successful open. mBookOverStatus becomes 1 when the catalog is complete, else 0.
        if (isSerialBook()) {
            if (bookProvider.isLocal() && canUpdateCatalog()) {
                loadCatalog();
                layoutCore.setCatalogStatus(((SerialBookProvider) bookProvider).isCatalogComplete());
                if (bookProvider.getBookItem() != null) {
                    bookProvider.getBookItem().mBookOverStatus = ((SerialBookProvider) bookProvider).isCatalogComplete() ? 1 : 0;
                }
            }
        } else if (bookProvider.getBookItem() != null && bookProvider.getBookItem().mBookOverStatus == 1) {
            layoutCore.setCatalogStatus(true);
        }
        // Non-serial books load the catalog here only when local.
        if (!isSerialBook() && bookProvider.isLocal()) {
            loadCatalog();
        }
        BookProvider provider = bookProvider;
        if (provider instanceof ChapterBookProvider) {
            ((ChapterBookProvider) provider).setFragment(this);
        }
        // A pending start position is checked before openBook so the provider starts from it. If
        // it cannot be applied, startPositionValid is cleared and the provider keeps its own
        // position.
        if (!startPositionApplied && !TextUtils.isEmpty(startPosition)) {
            if (!canApplyStartPosition()) {
                startPositionValid = false;
            } else {
                String position = core.createPosition(0, 1, false);
                if (position != null) {
                    bookProvider.setStartPosition(position);
                }
            }
        }
        // openBook must follow the start position step, which may change where the provider
        // starts.
        boolean opened = bookProvider.openBook();
        // The fee page switch defaults to true when nothing is stored.
        feeEnabled = SPHelper.getInstance().getBoolean("readFeePageSwitch", true);
        if (!opened) {
            if (isSerialBook()) {
                ZLError openError = layoutCore.getOpenError();
                int code;
                // For serial books these engine error codes do not end the screen: the method
                // returns early and leaves the fragment open. The progress dialog is shown only
                // when no start position was given. Codes 601 and 603 also count toward
                // openRetryCount, and 613 sets pendingOpenError.
                if (openError != null && ((code = openError.code) == 601 || code == 603 || code == 607
                        || code == 608 || code == 609 || code == 610 || code == 613)) {
                    int errorCode = openError.code;
                    if (errorCode == 601 || errorCode == 603) {
                        openRetryCount++;
                    }
                    if (TextUtils.isEmpty(startPosition)) {
                        showProgressDialog(getResources().getString(com.syhzx.wyxiaoshuo.R.string.opening_tip),
                                new APP.DialogCancelListener() {
                            @Override
                            public void onCancel(Object tag) {
                                // Cancelling closes the screen only if no chapter has loaded yet.
                                // It sets the chapter flag and cancels all chapter downloads
                                // before finishing.
                                if (!BookBrowserFragment.isChapterLoaded(BookBrowserFragment.this)) {
                                    BookBrowserFragment.setChapterFlag(BookBrowserFragment.this, true);
                                    ChapterDownloadManager.getInstance().cancelAll();
                                    BookBrowserFragment.this.finish();
                                }
                            }
                        }, null);
                    }
                    if (openError.code == 613) {
                        pendingOpenError = true;
                    }
                    return;
                }
            }
            // Any other failure, and every failure of a non-serial book, reports open failure 9
            // with the engine error code (-1 when there is none), then finishes the screen.
            core engine = layoutCore;
            onOpenFail(9, null,
                    "on onJNIEventBookOpenSuccess -- getOpenError="
                    + (engine != null && engine.getOpenError() != null ? layoutCore.getOpenError().code : -1) + "::");
            finish();
            return;
        }
        // Remote serial books can load the catalog only after the book has opened.
        if (isSerialBook() && !bookProvider.isLocal() && canUpdateCatalog()) {
            loadCatalog();
            layoutCore.setCatalogStatus(((SerialBookProvider) bookProvider).isCatalogComplete());
            if (bookProvider.getBookItem() != null) {
                bookProvider.getBookItem().mBookOverStatus = ((SerialBookProvider) bookProvider).isCatalogComplete() ? 1 : 0;
            }
        }
        initReadState();
        // The first-chapter callback fires once per fragment. A negative chapter index from the
        // position is clamped to 0.
        if (!initialChapterHandled) {
            initialChapterHandled = true;
            int positionChapIndex = core.getPositionChapIndex(bookProvider.getPosition());
            onFirstChapterOpened(positionChapIndex < 0 ? 0 : positionChapIndex);
        }
        refreshChapterState();
        // 按书籍类型设置章节预加载数量
        if (isSerialBook() && !bookProvider.isLocal()) {
            ChapterPreloadConfig.forwardCount = 8;
            ChapterPreloadConfig.backwardCount = 8;
            ChapterDownloadConfig.forwardCount = 8;
            ChapterDownloadConfig.backwardCount = 8;
            ChapterDownloadConfig.maxCount = 20;
        } else {
            ChapterPreloadConfig.forwardCount = 1;
            ChapterPreloadConfig.backwardCount = 1;
            ChapterDownloadConfig.forwardCount = 1;
            ChapterDownloadConfig.backwardCount = 1;
            ChapterDownloadConfig.maxCount = 4;
        }
        // The engine's chapter index is zero-based, while currentChapter and the preloader are
        // one-based: index 0 gives chapter 1.
        int chapterNumber = currentChapter = layoutCore.getChapIndexCur() + 1;
        chapterPreloader.preload(chapterNumber, preloadListener);
        onChapterIdChanged(bookProvider.getChapterId());
        setAdExtras();
        initTouchListener();
        initPageViews();
        readPageHelper = new ReadPageHelper(activity, bookView, highLighter, layoutCore, bookProvider);
        BookProvider chapterProvider = bookProvider;
        if (chapterProvider instanceof ChapterBookProvider) {
            ChapterBookProvider chapterBookProvider = (ChapterBookProvider) chapterProvider;
            chapterBookProvider.initChapterInfo();
            chapterBookProvider.loadChapters(false, null);
            chapterBookProvider.loadBookInfo();
            chapterBookProvider.setFragment(this);
        }
        // The widget is created once per fragment. When the proxy returns none, its setup is
        // skipped and a later open tries again.
        if (readWidget == null) {
            IReadWidget widget = ProxyFactory.createProxy(BusinessProxy.class).getReadWidget(getActivity(), rootLayout);
            readWidget = widget;
            if (widget != null) {
                widget.initDataManager(String.valueOf(bookProvider.getBookItem().mBookID), getReadWidgetType());
                readWidget.setBookName(bookProvider.getBookItem().mName);
                readWidget.setFileName(bookPath);
            }
        }
        BookItem item = bookProvider.getBookItem();
        // bookId falls back to "0" when there is no book item.
        bookId = item == null ? "0" : String.valueOf(item.mBookID);
        // The cover is fetched only for books with a server id whose cover file is missing.
        if (item != null && item.mBookID != 0 && !FILE.isExist(item.mCoverPath)) {
            String coverUrl = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookId);
            String coverPathName = PATH.getCoverPathName(item.mFile);
            VolleyLoader.getInstance().get(coverUrl, coverPathName, null);
        }
        // 杂志
        if (bookProvider.getBookItem().mResourceType == 1) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("bid", String.valueOf(bookProvider.getBookItem().mBookID));
            map.put("magazingID", String.valueOf(bookProvider.getBookItem().mResourceId));
            map.put("src", String.valueOf(bookProvider.getBookItem().mBookSrc));
            map.put("bookname", bookProvider.getBookItem().mName);
            BEvent.event("bk_magazine", map);
            catalogLoader = new CatalogLoader(activity, layoutCore, bookProvider);
            // A magazine counts as having a catalog when a nonzero int is stored under its
            // resource id, or when the shelf holds magazines with that id. The shelf lookup is
            // skipped once the first check succeeds.
            if (!hasMagazineCatalog) {
                hasMagazineCatalog = SPHelper.getInstance().getInt(String.valueOf(bookProvider.getBookItem().mResourceId), 0) != 0;
            }
            if (!hasMagazineCatalog) {
                hasMagazineCatalog = BookShelfController.getInstance().getMagazineCount(bookProvider.getBookItem().mResourceId) > 0;
            }
            if (hasMagazineCatalog) {
                catalogLoader.load();
            }
        }
        // The reader guide appears only on an open without a start position, while the guide flag
        // is unset, read mode is off and TWS is not reading. Dismissing it either closes window 1
        // (read mode) or shows the read menu.
        if (TextUtils.isEmpty(startPosition) && !SPHelperTemp.getInstance().getBoolean("guideNew12", false) && !ReadModeConfig.isEnabled()) {
            TWSManager manager = twsManager;
            if (manager == null || !manager.isReading) {
                if (guideUI == null) {
                    guideUI = new GuideUI();
                }
                guideUI.showGuideReaderCenter(getActivity(), "guideNew12");
                guideShown = true;
                guideUI.setmIDismissListener(new GuideUI.IDismissListener() {
                    @Override
                    public void onDismiss(String tag) {
                        if ("guideNew12".equals(tag)) {
                            if (ReadModeConfig.isEnabled()) {
                                BookBrowserFragment.dismissWindowById(BookBrowserFragment.this, 1);
                            } else {
                                BookBrowserFragment.this.showReadMenu();
                            }
                        }
                    }
                });
            }
        }
        galleryManager = new GalleryManager(activity, layoutCore);
        initGalleryState();
        int jumpIndex = jumpChapterIndex;
        // jumpChapterIndex is one-based, and 0 means no jump: a value of 5 moves to the position
        // built from chapter index 4.
        if (jumpIndex != 0) {
            layoutCore.onGotoPosition(core.createPosition(jumpIndex - 1, 0, false));
        }
        if (bookProvider.getBookItem().mBookID != 0) {
            // The relation is requested only for books with a server id.
            RelationManager.getInstance().requestRelation(bookProvider.getBookItem().mBookID, 3, 1, relationListener);
        }
        bookOpened = true;
        BookView view = bookView;
        if (view != null) {
            view.setCallOnJNIEventBookOpenSuccess(true);
        }
        listenDuration.setBookId(bookId);
        readDuration.setBookId(bookId);
        String chapterId = String.valueOf(getCurrentChapterId());
        TtsController controller = ttsController;
        // While TTS plays, the chapter is counted toward listening time using the current chapter
        // id. Otherwise it counts toward reading time using the read chapter id.
        if (controller != null && controller.isPlaying()) {
            listenDuration.appendChapter(chapterId);
        } else {
            String readChapterId = String.valueOf(bookProvider.getReadChapterId());
            readDuration.appendChapter(readChapterId);
        }
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_key = bookId;
        data.page_name = bookProvider.getBookItem().mName;
        data.cli_res_type = "show";
        SimpleArrayMap map = new ArrayMap<>();
        map.put("cid", String.valueOf(bookProvider.getChapterId()));
        map.put("tg", String.valueOf(bookProvider.getBookItem().mType));
        data.ext = map;
        Util.showEvent(data);
        BookProvider netProvider = bookProvider;
        // The engine's network chapter limit is set only when the item reports new chapters.
        if (netProvider != null && netProvider.getBookItem() != null && bookProvider.getBookItem().mNewChapCount > 0) {
            layoutCore.setNetMaxChapterIndex(bookProvider.getBookItem().mNewChapCount);
        }
        BookProvider updateProvider = bookProvider;
        // Update checks run only for remote books with a server id that are not finished
        // (mBookOverStatus 0).
        if (updateProvider != null && updateProvider.getBookItem() != null && !bookProvider.isLocal() && bookProvider.getBookItem().mBookID != 0 && bookProvider.getBookItem().mBookOverStatus == 0) {
            checkBookUpdate();
        }
        initReadViews();
        initAdViews();
        checkAutoBuy();
        updateBookmarkState(false, true);
        setMenuVisible(false);
        requestBookInfo(getBookKey());
        requestChapterComments(getBookKey());
        // Lite mode skips ads entirely. An existing ReadAdManager is reused, but it is
        // re-initialised for this book each time.
        if (!FreeControl.getInstance().isCurrentLiteMode()) {
            BookProvider adProvider = bookProvider;
            if (adProvider != null && adProvider.getBookItem() != null && bookProvider.getBookItem().mBookID != 0) {
                if (readAdManager == null) {
                    readAdManager = new ReadAdManager();
                }
                readAdManager.setRenderConfig(configChanger.getRenderConfig());
                ReadAdManager adManager = readAdManager;
                BookProvider currentProvider = bookProvider;
                adManager.init(this, currentProvider, layoutCore, currentProvider.getBookItem().mBookID);
                readAdManager.loadAd(bookProvider.getBookItem().mBookID);
            }
        }
        TWSManager manager = twsManager;
        // When TWS is reading, reading resumes from the manager's current chapter.
        if (manager.isReading) {
            startTwsReading(manager.getCurrentChapter(), 0);
        }
        handleAdAction(openType, 1, false, null);
        this.mPresenter.onBookOpened(getBookKey());
        onOpenFinished();
        // isDocumentReady is set only after all open work above has run.
        isDocumentReady = true;
        // 按设置切换横竖屏
        if (getOrientationSetting() == 1 && !isForcePortrait()) {
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookBrowserFragment.getTextActivity(BookBrowserFragment.this).setRequestedOrientation(0);
                }
            }, 200L);
        } else {
            portraitRequested = true;
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookBrowserFragment.getTextActivity(BookBrowserFragment.this).setRequestedOrientation(1);
                    BookBrowserFragment.getTextActivity(BookBrowserFragment.this).getAlertDialogController().requestView();
                }
            }, 200L);
        }
        initReadTimer();
        FragmentPresenter mPresenter = this.mPresenter;
        // The presenter may be null here, so the report and detail load are skipped in that case.
        if (mPresenter != null) {
            ((BookPresenter) mPresenter).reportBookOpen(getReportKey(), getReportValue());
            this.mPresenter.loadBookDetail(getBookKey(), false);
        }
    }
}
