package com.torbedor.iReader.read.ui;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.syhzx.wyxiaoshuo.R;
import presenter.BookPresenter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.knowledge.widget.KnowledgeFloatView;
import com.torbedor.iReader.module.idriver.ad.VideoDrawingCacheEntity;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.PinchImageView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.voice.entity.Relation;

import java.util.Map;

import browser.BookMarkHelper;
import browser.BookmarkPresenter;
import browser.PageStateHolder;
import browser.ReaderEventListener;

import util.StringUtils;

import bookinfo.ReadBookInfo;

import app.reader.chapter.BookContext;
import decor.DecorResult;
import decor.PageDecorator;
import dict.DictDialog;
import drm.DrmHelper;
import fee.QrDownloadManager;
import keyword.ChapterKeywordManager;
import log.DrmLogger;
import pay.PayUrls;
import promo.PromoConfig;
import relation.RelationObserver;
import tts.TtsController;
import web.WebRouter;

/**
 * 书籍阅读界面
 */
public class BookBrowserFragment extends BaseFragment<BookPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, ReaderEventListener, JNIChapterGraphKeywordCallback {

    public static final String DICT_DIR = "dict";
    public SystemBarTintManager systemBarTintManager;
    // 渲染
    public LayoutCore layoutCore;
    // 搜索
    public Searcher searcher;
    public BookBrowserAudioLayout audioLayout;
    public TtsController ttsController;
    public TWSManager twsManager;
    public CommonWindow commonWindow;
    /** book path */
    public String bookPath;
    public boolean isAutoFlip;
    public View.OnKeyListener keyListener;
    public JNINavigationCallback navigationCallback;
    public boolean isMenuShowing;
    public GestureDetector gestureDetector;
    public DictDialog bookTheme;
    public boolean touchHandled;
    public BookView bookView;
    public Relation relation;
    public KnowledgeFloatView knowledgeFloatView;
    public BookmarkPresenter bookmarkPresenter;
    public DictListener dictListener;
    public boolean isTtsActive;
    public PageStateHolder annotationPopup;
    public boolean footerAdShown;
    public BookMarkHelper bookMarkHelper;
    public FrameLayout rootLayout;
    public long bookOpenTime;
    public boolean digestLayout;
    public boolean adRequested;
    public boolean isFirstLoad;
    public Paint paint;
    public VideoDrawingCacheEntity videoCacheEntity;
    public String bookId;
    public float fontScale;
    public boolean autoScrolling;
    public boolean hasComments;
    public boolean gestureEnabled;
    public boolean menuAnimating;
    public boolean isPaused;
    public boolean drmChecked;
    public String startPosition;
    public String bookId2;
    public boolean bookLoaded;
    public boolean isChapterLoaded;
    public boolean adInsertTimeOver;
    public BookContext bookProvider;
    public GuideUI guideUI;
    public String adInsertPageKey = "ad_insert_page_new";
    /**
     * -1 means no chapter has been recorded yet.
     */
    public int currentChapterIndex = -1;
    public int lastChapterIndex4 = -1;
    public ReadBookInfo chapterStatsHolder = new ReadBookInfo();
    /**
     * -1 means no fee chapter is pending.
     */
    public int feeChapterIndex = -1;
    /**
     * No paint flags are cleared. Anti-aliasing and bitmap filtering are turned on.
     */
    public final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
            | Paint.FILTER_BITMAP_FLAG);
    public boolean firstLayout = true;
    public RelationObserver.RelationListener relationListener = new RelationObserver.RelationListener() {
        @Override
        public void onRelation(Relation relation) {
            // The relation is stored first, then hasRelation is set.
            BookBrowserFragment.setRelation(BookBrowserFragment.this, relation);
            BookBrowserFragment.this.hasRelation = true;
        }
    };
    /**
     * Integer.MIN_VALUE marks a value that has not been set yet, since no real coordinate or
     * height takes it.
     */
    public int lastTapX = Integer.MIN_VALUE;
    public int cachedSurfaceHeight = Integer.MIN_VALUE;

    private void handleDrmError(final DrmResultInfo drmInfo) {
        APP.hideProgressDialog();
        // Special DRM books skip the dialog entirely. The chapter is ordered and downloaded at
        // once, and the decorator callback decides what happens next.
        if (isSpecialBook() && DrmHelper.isDrmBook(drmInfo.bookId)) {
            PageDecorator wnd = new PageDecorator() {

                @Override
                public void onResult(DecorResult result, boolean success, Object extra1) {
                    APP.hideProgressDialog();
                    if (success) {
                        // On success, the branch depends on state. If the chapter is not ready,
                        // resources are released. If a book is loaded, it jumps to the DRM
                        // chapter. With no book, it records the auto-order key, applies the
                        // position with forceCallback false and reloads the chapter fee.
                        if (!BookBrowserFragment.isChapterReady(BookBrowserFragment.this)) {
                            BookBrowserFragment.invokeReleaseResources(BookBrowserFragment.this);
                        } else if (BookBrowserFragment.this.bookProvider != null
                                && BookBrowserFragment.this.bookProvider.getBook() != null) {
                            BookBrowserFragment.applyPosition(BookBrowserFragment.this,
                                    BookBrowserFragment.this.bookProvider.getBook().mBookID, drmInfo.chapterId, true);
                        } else {
                            BookBrowserFragment.storeBookId(BookBrowserFragment.this,
                                    "MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder");
                            BookBrowserFragment.callApplyChapterPosition(BookBrowserFragment.this, drmInfo.bookId,
                                    drmInfo.chapterId, false);
                            BookBrowserFragment.this.reloadChapterFee(drmInfo.chapterId);
                        }
                    } else {
                        // On failure, auto scroll is stopped and the layout core is told the
                        // chapter download failed, so it does not wait for content.
                        BookBrowserFragment.this.layoutCore.onStopAutoScroll();
                        BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
                    }
                }
            };
            DrmLogger.instance().log("chapFee,handleDrmErrorNeedBuy,isAutoOrder,bookId="
                    + drmInfo.bookId + ",chapter=" + drmInfo.chapterId);
            QrDownloadManager.getInstance().download(drmInfo.bookId, drmInfo.chapterId, wnd, false);
            return;
        }
        // An empty DRM message falls back to the generic invalid-user text.
        String msg = StringUtils.isEmpty(drmInfo.msg) ? getString(R.string.tip_openbook_fail_drm_usr_invalid) : drmInfo.msg;

        // This cast requires the host activity to be an ActivityBase.
        ActivityBase actFocus = (ActivityBase) getActivity();
        actFocus.getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int eventType, Object msg) {
                // Event 13 is handled in two passes. For any status other than 1, 3 or 4, it logs
                // a "read" click and returns here, so the VIP branch below only ever runs for
                // statuses 1, 3 and 4.
                if (eventType == 13) {
                    int status = drmInfo.mStatus;
                    if (1 != status && 4 != status && 3 != status) {
                        Map<String, String> params = new ArrayMap<>();
                        params.put("page_type", "reading");
                        params.put("page_key", getPageKey());
                        params.put("page_name", getBookName());
                        params.put("cli_res_type", "read");
                        params.put("cli_res_id", String.valueOf(drmInfo.msgType));
                        params.put("cli_res_name", "drm弹窗");
                        BEvent.clickEvent(params, true, null);
                        if (BookBrowserFragment.isDrmDone(BookBrowserFragment.this)) {
                            // Before resources are released, the position at (0, 0) is stored on
                            // the provider. A null position leaves the old one in place.
                            String curPos = core.createPosition(0, 0, false);
                            if (curPos != null) {
                                bookProvider.setPosition(curPos);
                            }
                            BookBrowserFragment.invokeReleaseResources(BookBrowserFragment.this);
                        } else if (bookProvider.getStatus() == 5) {
                            BookBrowserFragment.getTextActivity(BookBrowserFragment.this)
                                    .openBook(bookProvider.getBook().mBookID, bookPath);
                        }
                        return;
                    }
                }
                if (eventType == 13) {
                    Map<String, String> params = new ArrayMap<>();
                    params.put("page_type", "reading");
                    params.put("page_key", getPageKey());
                    params.put("page_name", getBookName());
                    params.put("cli_res_type", "buy_vip");
                    params.put("cli_res_id", String.valueOf(drmInfo.msgType));
                    params.put("cli_res_name", "drm弹窗");
                    BEvent.clickEvent(params, true, null);
                    // The preload flag is set before leaving for the VIP page.
                    BookBrowserFragment.setPreloadFlag(BookBrowserFragment.this, true);
                    if (BookBrowserFragment.isDrmDone(BookBrowserFragment.this)) {
                        BookBrowserFragment.setPendingSelectPos(BookBrowserFragment.this, drmInfo.chapterId);
                    }
                    // 跳转Browser
                    String url = 4 == drmInfo.mStatus
                            ? Util.pinUrlParam(URL.appendURLParamNoSign(PayUrls.svipUrl), "pk=svip&pca=reading")
                            : Util.pinUrlParam(URL.appendURLParamNoSign(PayUrls.vipUrl), "pk=CLI_my_vip&pca=reading");
                    WebRouter.open(BookBrowserFragment.this.getActivity(), url, false, false);
                    return;
                }

                // Event 11 is treated as the right button. When a search highlight is being drawn,
                // that button only logs a "know" click.
                boolean isRightButton = eventType == 11;
                if (isRightButton && !BookBrowserFragment.isDrawSearchHighlight(BookBrowserFragment.this)) {
                    Map<String, String> params = new ArrayMap<>();
                    params.put("page_type", "reading");
                    params.put("page_key", getPageKey());
                    params.put("page_name", getBookName());
                    params.put("cli_res_type", "buy");
                    params.put("cli_res_id", String.valueOf(drmInfo.msgType));
                    params.put("cli_res_name", "drm弹窗");
                    BEvent.clickEvent(params, true, null);

                    // A net type of -1 means there is no connection. The chapter state is set to
                    // 10, no download is started, and the reader closes unless both the DRM step
                    // and the chapter are ready.
                    if (Device.getNetType() == -1) {
                        BookBrowserFragment.updateChapterState(BookBrowserFragment.this, 10);
                        if (!BookBrowserFragment.isDrmDone(BookBrowserFragment.this)
                                || !BookBrowserFragment.isChapterReady(BookBrowserFragment.this)) {
                            BookBrowserFragment.this.finish();
                        }
                        return;
                    }

                    BookBrowserFragment.setAdLoaded(BookBrowserFragment.this, true);

                    // The chapter is kept as the pending position, then an order progress dialog
                    // is shown. If the user cancels it before the chapter is ready, the reader
                    // closes. The download is passed no decorator.
                    if (BookBrowserFragment.isDrmDone(BookBrowserFragment.this)) {
                        BookBrowserFragment.setPendingSelectPos(BookBrowserFragment.this, drmInfo.chapterId);
                        APP.showProgressDialog(APP.getString(R.string.loading_order),
                                new QrDownloadManager.CancelListener() {
                                    @Override
                                    public void onCancel(Object extra1) {
                                        super.onCancel(extra1);
                                        if (!BookBrowserFragment.isChapterReady(BookBrowserFragment.this)) {
                                            BookBrowserFragment.this.finish();
                                        }
                                    }
                                }, null);
                        DrmLogger.instance().log("chapFee,handleDrmErrorNeedBuy,showDialog,bookId="
                                + drmInfo.bookId + ",chapter=" + drmInfo.chapterId);
                        QrDownloadManager.getInstance().download(drmInfo.bookId, drmInfo.chapterId, null, false);
                    } else {
                        // Before the DRM step is done, the fee dialog is shown instead. It is
                        // given an iReaderEpub URL that carries the book id.
                        BookBrowserFragment.setTtsOpened(BookBrowserFragment.this, true);
                        if (bookProvider != null && bookProvider.getBook() != null) {
                            String url = "iReaderEpub://book?bookid=" + bookProvider.getBook().mBookID;
                            BookBrowserFragment.getPresenterContext(BookBrowserFragment.this)
                                    .showFeeDialog(BookBrowserFragment.this.getActivity(), bookProvider, url);
                        }
                    }
                } else {
                    if (isRightButton && BookBrowserFragment.isDrawSearchHighlight(BookBrowserFragment.this)) {
                        Map<String, String> params = new ArrayMap<>();
                        params.put("page_type", "reading");
                        params.put("page_key", getPageKey());
                        params.put("page_name", getBookName());
                        params.put("cli_res_type", "know");
                        params.put("cli_res_id", String.valueOf(drmInfo.msgType));
                        params.put("cli_res_name", "drm弹窗");
                        BEvent.clickEvent(params, true, null);
                    } else {
                        Map<String, String> params = new ArrayMap<>();
                        params.put("page_type", "reading");
                        params.put("page_key", getPageKey());
                        params.put("page_name", getBookName());
                        params.put("cli_res_type", "cancel");
                        params.put("cli_res_id", String.valueOf(drmInfo.msgType));
                        params.put("cli_res_name", "drm弹窗");
                        BEvent.clickEvent(params, true, null);
                    }

                    // The fragment finishes unless both the DRM step and the chapter are ready,
                    // but execution continues after finish(), so TTS is still stopped and the menu
                    // is still refreshed.
                    if (!BookBrowserFragment.isDrmDone(BookBrowserFragment.this)
                            || !BookBrowserFragment.isChapterReady(BookBrowserFragment.this)) {
                        BookBrowserFragment.this.finish();
                    }

                    TtsController ttsController = BookBrowserFragment.this.ttsController;

                    if (ttsController != null) {
                        ttsController.stop(BID.TTSStopBy.fee, true);
                    }

                    if (BookBrowserFragment.getReadMenu(BookBrowserFragment.this) != null
                            && BookBrowserFragment.getReadMenu(BookBrowserFragment.this).isShown()) {
                        BookBrowserFragment.getReadMenu(BookBrowserFragment.this).refreshChapUI();
                    }
                }
            }
        });
        // The button labels depend on the status. Status 1 and status 4 each get their own centre
        // text. Status 3 gets a single right button and no cancel. A loaded chapter or a magazine
        // gets no centre button. Anything else gets the free-read centre button.
        String strCancel = getString(R.string.btn_cancel);
        String strRight = getString(R.string.drm_error_dialog_positive);
        // This flag is reset on every call and set again only for status 3.
        footerAdShown = false;
        int status = drmInfo.mStatus;
        String strLeft = "";
        String strCenter;
        if (1 == status) {
            strCenter = getString(R.string.drm_error_dialog_neutral);
            strLeft = strCancel;
        } else if (4 == status) {
            strCenter = getString(R.string.drm_error_dialog_neutral1);
            strLeft = strCancel;
        } else if (3 == status) {
            strRight = getString(R.string.drm_error_dialog_single_btn);
            footerAdShown = true;
            strCenter = "";
        } else if (isChapterLoaded || bookProvider.getBook().isMagazine()) {
            strCenter = "";
            strLeft = strCancel;
        } else {
            strCenter = getString(R.string.drm_error_dialog_free_read);
            strLeft = strCancel;
        }

        // The exposure event is sent before the dialog is shown.
        Map<String, String> params = new ArrayMap<>();
        params.put("page_type", "reading");
        params.put("page_key", getPageKey());
        params.put("page_name", getBookName());
        params.put("cli_res_type", "expose");
        params.put("cli_res_id", String.valueOf(drmInfo.msgType));
        params.put("cli_res_name", "drm弹窗");
        BEvent.showEvent(params, true, null);
        actFocus.getAlertDialogController().showDialog(actFocus, msg, getString(R.string.ask_tital),
                strLeft, strCenter, strRight, true, false);
    }

    /**
     * The image popup opens only when the current page is not an HTML fee page and
     * getBookFilePath() is empty.
     */
    private final void showImagePopup(JNIMessageStrs outParams, int bitmapWidth, Rect orig, boolean interactiveArea) {
        if (layoutCore.isHtmlFeePageCur()) {
            return;
        }
        if (!TextUtils.isEmpty(getBookFilePath())) {
            return;
        }

        // The rectangle is copied so the caller's Rect is never changed.
        Rect rect = new Rect(orig);
        // Below API 19, with the system bar shown, both edges move down by the status bar height.
        // For a height of 24, top 100 and bottom 300 become 124 and 348.
        if (Build.VERSION.SDK_INT < 19 && ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            int statusBarHeight = Util.getStatusBarHeight();
            rect.top += statusBarHeight;
            rect.bottom += statusBarHeight;
        }

        annotationPopup = new PageStateHolder(getActivity(),
                rootLayout, rect, new PinchImageView.onImageViewStateChangeListener() {

            @Override
            public void onShareShow() {
            }

            @Override
            public void onShareHide() {
            }

            @Override
            public void onImageViewShow() {
            }

            @Override
            public void onImageViewDismiss() {
                // Dismissing the image view clears the bookmark manager.
                BookBrowserFragment.setBookMarkManager(BookBrowserFragment.this, null);
            }
        });
        annotationPopup.show(layoutCore, outParams.str1, outParams.str2, interactiveArea, false);
    }

    private void dismissBookmarkPresenter() {
        if (bookmarkPresenter != null && bookmarkPresenter.isShowing()) {
            bookmarkPresenter.dismiss();
        }
    }

    /**
     * The helper is released before the reference is dropped. The field ends as null either way.
     */
    private void releaseBookMarkHelper() {
        if (bookMarkHelper != null)
            bookMarkHelper.release();
        bookMarkHelper = null;
    }

    public static void callRefreshReadingState(BookBrowserFragment fragment) {
        fragment.refreshReadingState();
    }

    public static void callRefreshBookView(BookBrowserFragment fragment) {
        fragment.refreshBookView();
    }

    public static void callResetReadingState(BookBrowserFragment fragment) {
        fragment.resetReadingState();
    }

    /**
     * The assigned index is returned so callers can use it inside an expression.
     */
    public static int setCurrentChapterIndex(BookBrowserFragment fragment, int index) {
        fragment.currentChapterIndex = index;
        return index;
    }

    public static SystemBarTintManager getSystemBarTintManager(BookBrowserFragment fragment) {
        return fragment.systemBarTintManager;
    }

    private void hideAudioLayout() {
        if (null != audioLayout && audioLayout.getVisibility() == View.VISIBLE) {
            audioLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The book counts as invalid with no provider or book, after a failed load, with an over
     * status of 1, or with a book id of 0.
     */
    private boolean isBookInvalid() {
        if (bookProvider == null
                || bookProvider.getBook() == null
                || bookProvider.isLoadFailed()
                || bookProvider.getBook().mBookOverStatus == 1
                || bookProvider.getBook().mBookID == 0) {
            return true;
        }
        return false;
    }

    /**
     * For special books, an unloaded chapter goes through the open-success path at
     * feeChapterIndex. A loaded chapter has the DRM log flushed and that chapter requested again.
     * Other books post message 410.
     */
    private void resumeDrmChapter() {
        if (this.isSpecialBook()) {
            if (!isChapterLoaded) {
                onBookOpenSuccess(feeChapterIndex);
            } else {
                DrmLogger.instance().flush();
                DrmLogger.instance().log("chapFee,resumeDrm,bookId=" + getBookId() + ",chapter=" + feeChapterIndex);
                requestChapter(getBookId(), feeChapterIndex, true);
            }
        } else {
            getHandler().sendEmptyMessage(410);
        }
    }

    /**
     * Unlike dismissBookmarkPresenter, this destroys the presenter, but only if it is showing. The
     * reference is always cleared.
     */
    private void releaseBookmarkPresenter() {
        if (bookmarkPresenter != null && bookmarkPresenter.isShowing()) {
            bookmarkPresenter.destroy();
        }
        bookmarkPresenter = null;
    }

    public static void callApplyChapterPosition(BookBrowserFragment fragment, int bookId, int chapterId,
            boolean forceCallback) {
        fragment.applyChapterPosition(bookId, chapterId, forceCallback);
    }

    public static void callUpdateReadingView(BookBrowserFragment fragment) {
        fragment.updateReadingView();
    }

    public static ActionObservable.ActionReceiver getActionReceiver(BookBrowserFragment fragment) {
        return fragment.actionReceiver;
    }

    public static int getLastChapterIndex(BookBrowserFragment fragment) {
        return fragment.lastChapterIndex4;
    }

    public static void callInitReadMenu(BookBrowserFragment fragment, ReadMenu_Bar bar) {
        fragment.initReadMenu(bar);
    }

    private void saveHighlightOn(int style) {
        saveHighlightColor(style, true);
    }

    // 图谱标注
    private final void handleGraphKeyword(int position) {
        // Graph keywords need the layout core, the provider and bookId2, which becomes the
        // knowledge page key.
        if (layoutCore == null || bookProvider == null || TextUtils.isEmpty(bookId2)) {
            return;
        }
        // When the keyword feature is off, the current highlight is exited so it does not stay on
        // screen.
        if (!ChapterKeywordManager.getInstance().isEnabled()) {
            if (layoutCore != null) {
                layoutCore.exitHighlight();
            }
            return;
        }
        String content = layoutCore.getGraphKeywordContent(position);

        // An empty keyword at this position opens nothing and reports nothing.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        openKnowledgeActivity(false, bookId2, "" + bookProvider.getPageIndex(), content);
        {
            // 上报统计
            EventMapData data = new EventMapData();
            data.page_type = "reading";
            // With no book, the report uses an empty page name.
            data.page_name = bookProvider.getBook() != null ? bookProvider.getBook().mName : "";
            data.page_key = bookId2;
            data.cli_res_type = "bt";
            data.cli_res_name = content;
            data.cli_res_pos = layoutCore.getChapterNameCur();
            data.block_type = "kws";
            data.block_name = "实体词区";
            data.station_uid = "S156522787854147";
            Util.clickEvent(data);
        }
    }

    private void handleTransactCommand(Bundle data, Object... args) {
        if (data == null) {
            return;
        }
        // Transact commands are ignored while the menu is showing.
        if (isMenuShowing) {
            return;
        }
        switch (data.getString("transact_command")) {
            case "enable_turn_page":
                // While gestures are enabled, "enable_turn_page" only sets menuAnimating and does
                // not turn key and touch input back on.
                if (gestureEnabled) {
                    menuAnimating = true;
                } else {
                    setKeyTouchEnabled(true);
                }
                break;
            case "disable_turn_page":
                setKeyTouchEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * The tap lands 100 px inside the bottom-right corner, so a 1080x1920 view gets (980, 1820).
     * (100, 100) is used when the view is missing or has not been measured yet.
     */
    private void turnToNextPage() {
        if (bookView != null && bookView.getWidth() != 0 && bookView.getHeight() != 0) {
            layoutCore.onNextPage(bookView.getWidth() - 100, bookView.getHeight() - 100);
            return;
        }
        layoutCore.onNextPage(100, 100);
    }

    public static Searcher getSearcher(BookBrowserFragment fragment) {
        return fragment.searcher;
    }

    public static void callSaveHighlight(BookBrowserFragment fragment, int style, boolean zoom) {
        fragment.saveHighlight(style, zoom);
    }

    public static FragmentPresenter getFragmentPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    /**
     * The assigned index is returned so callers can use it inside an expression.
     */
    public static int setLastChapterIndex(BookBrowserFragment fragment, int index) {
        fragment.lastChapterIndex4 = index;
        return index;
    }

    public static void callApplyBundle(BookBrowserFragment fragment, Bundle bundle) {
        fragment.applyBundle(bundle);
    }

    private void openBookPath(String path) {
        if (mPresenter == null) {
            return;
        }
        // The open time is stamped only when promo is enabled, the backup DB is not opening a
        // book, and no book has loaded yet.
        if (PromoConfig.isEnabled() && !ConfigMgr.getInstance().mBakDBBookOpening
                && !bookLoaded) {
            bookOpenTime = System.currentTimeMillis();
        }
        mPresenter.openBook(path);
    }

    private void saveHighlight(int style, boolean zoom) {
        saveHighlightColor(style, zoom);
    }

    private boolean finishIfStorageUnavailable() {
        // A null provider counts as a non-internal book. Only then does the result of
        // Util.toastSdcard() decide whether to finish.
        if ((bookProvider != null ? !PATH.isInternalBook(bookProvider.getBook().mFile) : true) && Util.toastSdcard()) {
            finish();
            return true;
        }
        return false;
    }
}
