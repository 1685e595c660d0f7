package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bookpresenter.BookPresenter;
import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageInts;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.serializedEpub.bean.ChargingInfo;
import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.core.serializedEpub.bean.FeePreInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.iReader.voice.entity.Relation;
import com.torbedor.report.report.ReportField;

import epubfont.EpubFontManager;

import adview.AdViewHolder;

import reader.ChapterStateListener;
import reader.ReaderEventListener;
import reader.CatalogLoader;
import reader.CacheManagerImpl;

import textutil.StringUtils;

import app.reader.chapter.LocalBookController;
import app.reader.chapter.BookContext;

import tts.TtsController;
import cover.CoverImageLoader;
import adclose.AdCloseHelper;
import readerdelegate.ReaderDelegate;
import idea.IdeaNoteManager;
import task.BaseTask;
import task.PageDecorator;
import loadcallback.LoadCallbackParams;
import report.ReportHelper;
import diagnose.BookErrorChecker;
import diagnose.ChapFeeLog;
import chapterdownload.ChapterDownloadManager;
import chapterfee.ChapterFeeManager;
import chapterfee.ResDownloadManager;
import chapterfee.ResDownloadTask;
import epubres.PubResChecker;
import feeflow.FeeFlowManager;
import readmode.ReadModeHelper;
import texts.DialogTexts;

/**
 * 阅读器Fragment 的实现
 */
public class BookBrowserFragment extends BaseFragment<BookPresenter> implements JNIEventCallback, JNITokenLoader,
        ReaderEventListener, JNIChapterGraphKeywordCallback, GlobalObserver.EpubFontSwitchObserver {

    public LayoutCore layoutCore;
    public GalleryManager galleryManager;
    public ConfigChanger configChanger;
    public HighLighter highLighter;
    public Searcher searcher;
    public boolean isAdShown;
    public AdViewHolder adHelper;
    public AdViewHolder adViewRight;
    public TtsController mTtsPlayerController;
    public boolean feeSilent;
    public TWSManager twsManager;
    public boolean ignoreNextExit;
    public CatalogLoader pageListener;
    public WindowWebView webView;
    public ChapterStateListener bookOpener;
    public String bookPath;
    public boolean isPaused;
    public ReadMenu_Bar readMenu;
    public CountDownTimer countDownTimer;
    public CoverImageLoader recommendHelper;
    public JNINavigationCallback navigationCallback;
    public IdeaNoteManager ideaManager;
    public AdCloseHelper adCloseHelper;
    public BookView bookView;
    public Relation relation;
    public boolean aiReading;
    public int chapterIndexCache;
    public ReaderDelegate bottomBar;
    public boolean isDrawing;
    public boolean bookLoaded;
    public boolean guideShown;
    public boolean isAdLoadDone;
    public boolean bookStatusChanged;
    public boolean isFirstLoad;
    public int pageIndex;
    public boolean isAdShowing;
    public float lastTouchX;
    public boolean isEnableCircle;
    public boolean mReading;
    public Rect selectRect;
    public float density;
    public BookHighLight bookHighLight;
    public boolean isCurrentPage;
    public String bookId;
    public int lastPageIndex;
    public Activity_BookBrowser_TXT activity;
    public String bookPath2;
    public View contentView;
    public String bookId2;
    public CacheManagerImpl bottomBarHelper;
    public boolean addedToShelf;
    public boolean isChapterLoaded;
    public BookContext bookProvider;
    public IReadWidget readWidget;
    public boolean isRefreshingCatalog;
    public boolean isTouching;
    public GuideUI guideUI;
    public boolean isLongPress;
    public String reFeeUrl;
    public boolean isScrolling;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public int currentChapterIndex = -1;
    public int lastChapterIndex4 = -1;
    public Time time = new Time();
    public MotionEvent downEvent = null;
    public MotionEvent lastEvent = null;
    public ArrayMap<String, String> extraParams = new ArrayMap<>();
    public boolean hasRequestedToken = false;
    public boolean isRequestingToken = false;
    public int tokenChapter = -1;
    public int getPresenterForMenu = -1;
    public ArrayMap<String, RectF> graphKeywordRects = new ArrayMap<>();

    /**
     * 取消章节下载时停止自动滚屏并通知排版章节未下载完成
     */
    public class ChapterLoadCancelListener implements APP.ProgressCancelListener {
        @Override
        public void onCancel(Object chapPath) {
            // Order matters: the download is cancelled first, then auto-scroll stops, then the
            // layout engine is told the chapter failed so it stops waiting.
            ChapterDownloadManager.getInstance().cancel((String) chapPath);
            BookBrowserFragment.this.layoutCore.onStopAutoScroll();
            BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
        }
    }

    /**
     * Dispatches UI, download, fee, TTS and layout-engine messages by msg.what. The result is true
     * for every code handled here, so super.handleMessage runs only for codes that reach default;
     * early "return true" exits also skip it.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean msgBackValue = true;
        switch (msg.what) {
            case -119:
                APP.hideProgressDialog();
                APP.showToast(getResources().getString(R.string.chapter_page_load_error));
                // A failed page load during a token request ends the request. The reader closes
                // unless it is a special book with a chapter already loaded.
                if (isRequestingToken) {
                    isRequestingToken = false;
                    tokenChapter = -1;
                    // Special books with a loaded chapter stay open, so the user keeps reading
                    // what is already on screen.
                    if (!isSpecialBook() || !isChapterLoaded) {
                        finish();
                    }
                    return true;
                }
                break;
            case -114:
                // msg.obj must be an Integer. A status of 1 sets the catalog status to true; any
                // other value sets it to false.
                bookProvider.getBookItem().mBookOverStatus = (Integer) msg.obj;
                layoutCore.setCatalogStatus(((Integer) msg.obj).intValue() == 1);
                break;
            case 111:
                try {
                    if (isSpecialBook()) {
                        String fileName = (String) msg.obj;
                        if (!StringUtils.isEmpty(fileName) && FILE.isExist(fileName)) {
                            layoutCore.notifyDownLoadChapFinish(true);
                        } else if (!isChapterLoaded) {
                            onOpenFail(9, null, "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::");
                            finish();
                        } else {
                            layoutCore.onStopAutoScroll();
                            layoutCore.notifyDownLoadChapFinish(false);
                        }
                    } else {
                        int chapID = PATH.getChapIDByChapPathName((String) msg.obj);
                        // Finishes for chapters other than the one awaited in pageIndex are
                        // ignored. This break leaves the switch, so reloadChapterFee(-1) and
                        // hideProgressDialog below are skipped as well.
                        if (chapID != pageIndex) {
                            break;
                        }
                        // pageIndex is cleared before appending, so a repeated finish message for
                        // the same chapter does not append it twice.
                        pageIndex = -1;
                        String chapPath = PATH.getChapPathName(
                                bookProvider.getBookItem().mBookID, chapID);
                        LOG.E("LOG", "append chap:" + chapPath);
                        ZLError error = new ZLError();
                        boolean isSuccess = layoutCore.appendChap(chapPath,
                                bookProvider.getBookItem().mType, error);
                        // The layout engine is told the outcome whether or not appendChap
                        // succeeded, so it never stays waiting for this chapter.
                        layoutCore.notifyDownLoadChapFinish(isSuccess);

                        // A report is sent only when reporting is enabled for this book path, the
                        // append failed, and the error code is not 205.
                        if (BookErrorChecker.shouldReport(bookPath) && !isSuccess && error.code != 205) {
                            ArrayMap<String, String> p = new ArrayMap<>();
                            p.put("book_id", getBookIdStr());
                            p.put("bookPath", bookPath);
                            // If a ".error" variant of the chapter file exists, its path is
                            // reported instead of the plain one.
                            if (FILE.isExist(chapPath + ".error")) {
                                chapPath = chapPath + ".error";
                            }
                            p.put("chapPath", chapPath);
                            p.put("scene_reason_code", String.valueOf(error.code));
                            p.put("error_msg", "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::" + error.toString());
                            p.put("scene_reason", String.valueOf(4));
                            ReportHelper.report(ReportField.OPEN_BOOK, p);
                        }
                    }
                    // This runs for both special and normal books. The progress dialog is hidden
                    // even if anything above throws.
                    reloadChapterFee(-1);
                } catch (Exception e) {
                    LOG.e(e);
                }
                hideProgressDialog();
                break;
            case 112:
                // Only a failure of the awaited chapter shows the toast and clears pageIndex.
                // Other chapters post 118, which this switch consumes without action.
                if (PATH.getChapIDByChapPathName((String) msg.obj) == pageIndex) {
                    hideProgressDialog();
                    APP.showToast(getResources().getString(
                            R.string.chapter_accept_fail));
                    pageIndex = -1;
                } else {
                    APP.sendEmptyMessage(118);
                }
                layoutCore.notifyDownLoadChapFinish(false);
                break;
            case 113:
                showCatalogWindow(true);
                hideProgressDialog();
                break;
            case 114:
                hideProgressDialog();
                APP.showToast(APP.getString(R.string.refresh_tip_error));
                break;
            case 117:
            // These codes are consumed with no action, so they never reach super.handleMessage.
            case 118:
            case 363:
            case 450:
            case 1000:
            case 8000:
            case 8001:
            case 90039:
            case 90040:
                break;
            case 119:
                hideProgressDialog();
                APP.showToast(APP.getString(R.string.pack_accept_fail));
                break;
            case 121: {
                DOWNLOAD_INFO downInfo = (DOWNLOAD_INFO) msg.getData().getSerializable(
                        "downloadInfo");
                if (getPresenterForMenu > 0) {
                    // Only the token file of the chapter held in getPresenterForMenu counts.
                    // filePathName must end with "<bookId2>/c-<n>.zycp", and the dialog shows only
                    // while getPresenterForMenu > 0.
                    String fileName = bookId2 + "/c-" + getPresenterForMenu
                            + ".zycp";
                    // 如果token的文件大小大于150KB，那么需要显示进度条
                    if (downInfo != null && !TextUtils.isEmpty(downInfo.filePathName)
                            && downInfo.filePathName.endsWith(fileName) && downInfo.fileTotalSize > 150000) {
                        int downloadStatus = downInfo.downloadStatus;
                        if (downloadStatus == 1 || downloadStatus == 4) {
                            // The percent is fileCurrSize / (fileTotalSize / 100) in integer
                            // arithmetic, e.g. 150000 of 300000 bytes gives 150000 / 3000 = 50.
                            // The 150000-byte guard above keeps the divisor at 1500 or more, so it
                            // never divides by zero.
                            APP.showProgressDialog("正在读取图书 "
                                    + downInfo.fileCurrSize / (downInfo.fileTotalSize / 100) + "% ");
                        }
                    }
                }
                if (pageListener != null) {
                    pageListener.updateToken(downInfo.filePathName);
                }
                break;
            }
            case 122:
                if (pageListener != null) {
                    pageListener.onChapterLoaded();
                }
                break;
            case 123:
                String msgStr = FILE.getNameNoPostfix((String) msg.obj);
                APP.showToast(msgStr
                        + getResources().getString(R.string.download_complete));
                break;
            case 124:
                String realFilePath = (String) msg.obj;
                if (pageListener != null) {
                    pageListener.updateToken(realFilePath);
                }
                break;
            case 141:
                if (loadCatalog()) {
                    onCatalogLoaded();
                    // The catalog is marked updated only when obj is Boolean true.
                    if (msg.obj != null && msg.obj instanceof Boolean) {
                        boolean isForce = (Boolean) msg.obj;
                        if (isForce) {
                            layoutCore.setCatalogUpdated();
                        }
                    }
                    if (twsManager != null) {
                        twsManager.onCatalogUpdated(true);
                    }
                    bookProvider.getBookItem().mChapterCount = bookProvider.getChapterCount();
                }
                break;
            case 250:
                hideProgressDialog();
                APP.showToast(getResources().getString(
                        R.string.chapter_accept_fail));
                pageIndex = -1;
                break;
            case 300:
                layoutCore.onRefreshPage(true);
                break;
            case 309:
                if (highLighter != null && bookProvider != null) {
                    highLighter.setBookMarks(bookProvider.getBookMarks());
                }
                break;
            case 361:
                ChapterDownloadManager.getInstance().download(msg.arg1, msg.arg2, 1);
                break;
            case 362: {
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.chapter_accept_fail);
                    return true;
                }
                int chapBookId = bookProvider.getBookItem().mBookID;
                int chapId = (Integer) msg.obj;
                // The returned path is discarded; it is built again in the cancel call below.
                PATH.getChapPathName(chapBookId, chapId);
                // pageIndex records the chapter being awaited. Cases 111, 112 and 250 compare
                // against it and reset it to -1.
                pageIndex = chapId;
                // The book's queued tasks are cleared first, then any running download of this
                // chapter is cancelled, so only the new request remains.
                ChapterDownloadManager.getInstance().clearBookTasks(chapBookId, 1);
                ChapterDownloadManager.getInstance().cancel(PATH.getChapPathName(chapBookId, chapId));
                String downloadKey = ChapterDownloadManager.getInstance().download(chapBookId, chapId, 0);
                // The download key is handed to ChapterLoadCancelListener as the cancel payload,
                // so cancelling the dialog cancels this exact download.
                showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new ChapterLoadCancelListener(),
                        downloadKey);
                break;
            }
            case 405:
                hideProgressDialog();
                if (!isSpecialBook() || !isChapterLoaded) {
                    finish();
                }
                if (twsManager != null && msg.arg1 > 0) {
                    twsManager.setDownloading(msg.arg1, false);
                    twsManager.onBookDownloadFailed(msg.arg1);
                }
                break;
            case 406:
                hideProgressDialog();
                if (isSpecialBook() && isChapterLoaded) {
                    break;
                }
                finish();
                break;
            case 410:
                bookProvider.refreshWidget();
                break;
            case 411:
                if (layoutCore.getLashAdTypeCur() == -1) {
                    layoutCore.reloadChapterPatchItem(false);
                }
                break;
            case 413: {
                if (isFinishing()) {
                    return true;
                }
                if (bookProvider != null && bookProvider.getBookItem() != null) {
                    // Both flags are set before the tokenChapter check, so they stay set even when
                    // that check returns early.
                    isRequestingToken = true;
                    hasRequestedToken = true;
                    int openBookId = bookProvider.getBookItem().mBookID;
                    if (isSpecialBook()) {
                        // tokenChapter is one-based; -1 and 0 mean no chapter is pending, and
                        // nothing is requested.
                        if (tokenChapter < 1) {
                            return true;
                        }
                        APP.showProgressDialog(APP.getString(R.string.loading_order),
                                new ChapterFeeManager.CancelListener() {
                                    @Override
                                    public void onCancel(Object data) {
                                        super.onCancel(data);
                                        if (!BookBrowserFragment.hasLoadedChapter(BookBrowserFragment.this)) {
                                            BookBrowserFragment.this.finish();
                                        }
                                    }
                                }, null);
                        ChapFeeLog.getInstance()
                                .log("chapFee,MSG_BOOKOPEN_REQUEST_TOKEN_LOGIN,bookId=" + openBookId + ",chapter=" + tokenChapter);
                        // When the token request ends, with or without success, the book is opened
                        // again only if no chapter has loaded yet.
                        ChapterFeeManager.getInstance().requestToken(openBookId, tokenChapter, new PageDecorator() {
                            @Override
                            public void onFinish(BaseTask task, boolean isSuccess, Object data) {
                                APP.hideProgressDialog();
                                if (!BookBrowserFragment.hasLoadedChapter(BookBrowserFragment.this)) {
                                    BookBrowserFragment.openBook(BookBrowserFragment.this);
                                }
                            }
                        }, false);
                        break;
                    }
                    // Non-special books reopen through the chapter opener with the book id in the
                    // link.
                    String bookUrl = "iReaderEpub://book?bookid=" + openBookId;
                    bookOpener.openChapter(getActivity(), bookProvider, bookUrl);
                    break;
                }
                // With no book item nothing is requested, and the message is still reported as
                // handled.
                return true;
            }
            case 451: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), Activity_RestMinder.class);
                if (bookProvider != null && bookProvider.getBookItem() != null) {
                    intent.putExtra("bname", bookProvider.getBookItem().mName);
                    intent.putExtra("bid", bookProvider.getBookItem().mBookID);
                }
                startActivity(intent);
                // Any pending reminder is removed before a new one is queued, so at most one is
                // pending.
                getHandler().removeMessages(451);
                long restMindTime = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
                if (restMindTime > 0L) {
                    // The setting is in minutes: 30 gives 30 × 60000 = 1800000 ms. A value of 0 or
                    // less stops the reminder.
                    getHandler().sendEmptyMessageDelayed(451, restMindTime * 60000L);
                }
                break;
            }
            case 600:
                EpubFontManager.getInstance().update(fontSwitchState);
                // If TTS is not playing and the fragment is stopped or the page is disabled, the
                // pending fee flow is dropped and no fee screen opens.
                if (!mTtsPlayerController.isPlaying() && (isStoped() || !bookView.isEnabled())) {
                    FeeFlowManager.getInstance().clear();
                } else {
                    if (mTtsPlayerController.isPlaying()) {
                        // Notifications are switched off only for this pause, then restored, so
                        // later pauses behave normally.
                        mTtsPlayerController.setNotifyEnabled(false);
                        mTtsPlayerController.pause();
                        mTtsPlayerController.setNotifyEnabled(true);
                    }
                    Intent intent = new Intent(getActivity(), ActivityFee.class);
                    intent.putExtra("start_from", 1);
                    // The page view stays disabled from here on; nothing in this handler enables
                    // it again.
                    startActivityForResult(intent, 4096);
                    bookView.setEnabled(false);
                    if (pageListener != null) {
                        TextView actionView = pageListener.actionView;
                        if (actionView != null) {
                            actionView.setEnabled(false);
                        }
                    }
                    Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
                }
                APP.hideProgressDialog();
                break;
            case 607: {
                Object obj = msg.obj;
                if (obj instanceof Integer) {
                    // An Integer payload marks a change only for this book's id. Any other
                    // payload, null included, marks it unconditionally.
                    if (((Integer) obj).intValue() == getBookId()) {
                        bookStatusChanged = true;
                    }
                    break;
                }
                bookStatusChanged = true;
                break;
            }
            case 627:
                if (TextUtils.isEmpty(reFeeUrl)) {
                    return true;
                }
                if (Device.getNetType() == -1) {
                    return true;
                }
                if (!isStoped() && bookView.isEnabled()) {
                    Intent intent = new Intent(getActivity(), ActivityReFee.class);
                    intent.putExtra("url", reFeeUrl);
                    // Request code 4097 separates this result from the 4096 fee screen started in
                    // case 600.
                    startActivityForResult(intent, 4097);
                    bookView.setEnabled(false);
                    Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
                } else {
                    FeeFlowManager.getInstance().clear();
                }
                APP.hideProgressDialog();
                break;
            case 1141: {
                if (isChapterLoaded) {
                    hideProgressDialog();
                }
                if (isFinishing()) {
                    return true;
                }
                // While the catalog is being refreshed, the whole book is reloaded instead of only
                // the catalog.
                if (isRefreshingCatalog) {
                    hideProgressDialog();
                    reloadBook();
                } else if (isChapterLoaded) {
                    if (reloadCatalog()) {
                        onCatalogLoaded();
                        // This cast requires bookProvider to be a LocalBookController whenever a
                        // chapter is loaded.
                        int overStatus = ((LocalBookController) bookProvider).isBookOver() ? 1 : 0;
                        if (bookProvider.getBookItem() != null) {
                            bookProvider.getBookItem().mBookOverStatus = overStatus;
                        }
                        // Book-over status is 1 or 0 and goes to the layout engine as a boolean.
                        layoutCore.setCatalogStatus(overStatus != 0);
                        layoutCore.setCatalogUpdated();
                    }
                    updateMenuState();
                }
                if (bottomBar != null) {
                    WindowControl control = this.mControl;
                    RenderConfig renderConfig = configChanger.getRenderConfig();
                    // A missing content view is passed as 0 width and 0 height.
                    int contentWidth = contentView != null ? contentView.getWidth() : 0;
                    bottomBar.bindCatalog(control, bookProvider, layoutCore, renderConfig, contentWidth,
                            contentView != null ? contentView.getHeight() : 0);
                }
                if (twsManager != null) {
                    twsManager.onCatalogUpdated(true);
                }
                // The stored chapter count is synced after every catalog update. Cases 141 and
                // 920034 do the same.
                bookProvider.getBookItem().mChapterCount = bookProvider.getChapterCount();
                break;
            }
            case 2000:
                if (msg.obj == null) {
                    return true;
                }
                handleTwoPointSelect((TwoPointF) msg.obj, false, false);
                break;
            case 2001:
                if (msg.arg1 == HighLighter.SelectMode.line.ordinal()) {
                    // -36352 is the colour used when no HighlightColor value is stored.
                    int color = SPHelper.getInstance().getInt("HighlightColor", -36352);
                    try {
                        bookProvider.addHighlight(null, color);
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                    BEvent.event("ps_highlight_line");
                    TaskMgr.getInstance().addFeatureTask(16);
                }
                // The selection is dismissed in every mode; only line mode adds a highlight first.
                dismissSelection();
                break;
            case 2003:
                this.mControl.dissmiss(900000003);
                break;
            case 2006:
                if (isFinishing()) {
                    return true;
                }
                if (layoutCore == null) {
                    return true;
                }
                layoutCore.clearHighlightItems();
                bookProvider.restoreHighlights();
                layoutCore.refreshGraphKeywordHighLight();
                // Highlight state is cleared only once the book is open.
                if (mControl != null && layoutCore.isBookOpened()) {
                    clearHighlightState(true);
                }
                if (ideaManager != null) {
                    ideaManager.refreshIdeas();
                }
                updateMenuState();
                break;
            case 7009:
                onLockStateChanged(msg.arg1 == 1);
                break;
            case 10101:
                openLink((String) msg.obj, false, true);
                break;
            case 10102:
                openLink((String) msg.obj, true, false);
                break;
            case 10110:
                if (layoutCore != null) {
                    layoutCore.reloadChapterPatchItem(false);
                    refreshChapterPatch();
                }
                break;
            case 90001:
                resumeReading();
                break;
            case 90002:
                resetReading();
                break;
            case 90003:
                finishWithResult(false);
                break;
            case 90004:
                try {
                    reloadBook();
                } catch (Throwable e) {
                    LOG.e(e);
                }
                break;
            case 90005:
                finishWithResult(true);
                break;
            case 90006:
                closeAllWindows();
                break;
            case 90007:
                switchAutoScroll(false);
                break;
            case 90008:
                switchAutoScroll(true);
                break;
            case 90009:
                // With no chapter loaded and lastPageIndex above 2, opening is treated as failed
                // instead of loading another chapter.
                if (!isChapterLoaded && lastPageIndex > 2) {
                    onOpenFail(9, null, "on case MSG.MSG_JNI_NEED_DOWN_CHAP::");
                    finish();
                    break;
                }
                loadChapter(msg.arg1, msg.arg2, ReadModeHelper.isTwsMode());
                break;
            case 90010:
                downloadChapter(msg.arg1, msg.arg2);
                break;
            case 90012:
            case 90013:
                keepScreenOn(msg.arg1);
                break;
            case 90014:
                refreshBookmarks();
                break;
            case 90016:
                if (!isSpecialBook()) {
                    setBookIdAndReload(msg.arg1);
                }
                break;
            case 90017:
                onPageLoaded();
                break;
            case 90018:
                onPageCleared();
                break;
            case 90019:
                gotoSiblingChapter(-1);
                break;
            case 90020:
                gotoSiblingChapter(1);
                break;
            case 90022:
                stopAutoScroll();
                break;
            case 90023:
                // arg2 == -5 selects the blocked path; every other value counts as a normal page
                // turn.
                if (msg.arg2 == -5) {
                    onPageTurnBlocked(msg.arg1);
                    break;
                }
                onPageTurned(msg.arg1);
                break;
            case 90024: {
                Object obj = msg.obj;
                // The chapter passed on is one-based: the JNI chapter x, or the current chapter
                // index when obj is null, plus one. An index of 0 gives 1.
                int chapIndex = (obj != null ? ((JNIMessageInts) obj).x : layoutCore.getChapIndexCur()) + 1;
                onSelectText(msg.arg1, msg.arg2, chapIndex, selectRect);
                break;
            }
            case 90025:
                onMouseHover((JNIMessageStrs) msg.obj, selectRect);
                break;
            case 90026:
                onPageInfo((JNIMessageStrs) msg.obj);
                break;
            case 90028:
                onSelectTextTouch((JNIMessageStrs) msg.obj, selectRect);
                break;
            case 90029:
                onSelectTextClick((JNIMessageStrs) msg.obj, selectRect);
                break;
            case 90030:
                onSelectTextLongClick((JNIMessageStrs) msg.obj, msg.arg1, selectRect, false);
                break;
            case 90031:
                onSelectTextLongClick((JNIMessageStrs) msg.obj, msg.arg1, selectRect, true);
                break;
            case 90032:
                onImageInfo((JNIMessageStrs) msg.obj, selectRect);
                break;
            case 90034:
                onPageDivide(msg.arg1);
                break;
            case 90035:
                onLayoutFinish();
                break;
            case 90036: {
                Point point = (JNIMessageInts) msg.obj;
                onPageClip(msg.arg1, msg.arg2, point.x, point.y);
                break;
            }
            case 90037:
                try {
                    refreshPageInfo();
                    onLayoutPagination(msg.arg1 == 1);
                    if (readMenu != null && readMenu.isShown()) {
                        readMenu.setResetButtonStatus(!bookProvider.getCurrentPos().equals(bookProvider.getStartPos()));
                    }
                    if (readWidget != null) {
                        readWidget.onPaging();
                    }
                } catch (Throwable e) {
                    LOG.e(e);
                }
                break;
            case 90038:
                onVerticalChapterEnd();
                break;
            case 90041:
                // ignoreNextExit is one-shot: it absorbs a single exit message and is cleared.
                if (ignoreNextExit) {
                    ignoreNextExit = false;
                    break;
                }
                mTtsPlayerController.stop(BID.TTSStopBy.notRecord, false);
                if (this.mControl.isShowing(900000004)) {
                    AbsWindow window = this.mControl.getWindow(900000004);
                    if (window != null && window instanceof WindowReadTTS) {
                        ((WindowReadTTS) window).setTimeout(0L, true);
                    }
                    this.mControl.dissmiss(900000004);
                }
                break;
            case 90042:
                if (ReadModeHelper.isTwsMode()) {
                    // While AI reading is active, leaving TWS shows the exit toast; otherwise it
                    // exits silently.
                    if (aiReading) {
                        twsManager.exitWithToast(PluginRely.getAppContext().getString(R.string.tws_AI_has_exit), true,
                                true);
                        break;
                    }
                    twsManager.exit();
                    break;
                }
                mTtsPlayerController.stop(BID.TTSStopBy.back, true);
                break;
            case 90043:
                mTtsPlayerController.onTextDownloaded();
                break;
            case 90044:
                mTtsPlayerController.onStopOrPause();
                break;
            case 90045:
                if (ReadModeHelper.isTwsMode()) {
                    twsManager.setReadPosition(getReadPosition());
                    twsManager.switchPlay(false, 1);
                    break;
                }
                mTtsPlayerController.setNotifyEnabled(false);
                mTtsPlayerController.pause();
                mTtsPlayerController.setNotifyEnabled(true);
                break;
            case 90046:
                mTtsPlayerController.onPlayEnd();
                break;
            case 90047:
                mTtsPlayerController.onSpeedNotSupported(true);
                break;
            case 90048:
                onTtsChangeChapter((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
                break;
            case 90049:
                if (guideUI != null && guideUI.isShowing()) {
                    guideUI.dismiss();
                }
                if (ReadModeHelper.isTwsMode()) {
                    // In TWS mode the TTS window is not toggled while a progress dialog is shown.
                    ActivityBase activityBase = activity;
                    if (activityBase != null && activityBase.isDialogProgressShown()) {
                        break;
                    }
                }
                // This message toggles the window: it closes it if showing, otherwise opens it.
                if (this.mControl.isShowing(900000004)) {
                    this.mControl.dissmiss(900000004);
                    break;
                }
                showTtsWindow(0);
                break;
            case 90050:
                if (twsManager != null && ReadModeHelper.isTwsMode()) {
                    // TWS chapter numbers are one-based, hence arg2 + 1.
                    twsManager.syncChapter(msg.arg2 + 1, true);
                }
                loadChapter(msg.arg1, msg.arg2, ReadModeHelper.isTwsMode() && !aiReading, new LoadCallbackParams() {
                    @Override
                    public void onComplete() {
                        if (BookBrowserFragment.this.getHandler() != null) {
                            // TWS quits 500 ms after the chapter load completes, and only if the
                            // handler still exists.
                            BookBrowserFragment.this.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (BookBrowserFragment.this.twsManager != null) {
                                        PluginRely.showToast(PluginRely.getAppContext().getString(R.string.tws_AI_has_exit));
                                        BookBrowserFragment.this.twsManager.quit(null, true, true, TWSManager.ExitCode.NORMAL, false);
                                    }
                                }
                            }, 500L);
                        }
                    }
                });
                break;
            case 90052:
                if (galleryManager != null) {
                    galleryManager.onPageReverse(selectRect, 2, msg.arg2, msg.arg1, true);
                }
                break;
            case 90053:
                if (galleryManager != null) {
                    galleryManager.onPageReverse(selectRect, 1, msg.arg2, msg.arg1, false);
                }
                break;
            case 90054:
                if (galleryManager != null) {
                    galleryManager.onPageReverse(selectRect, 2, msg.arg2, msg.arg1, false);
                }
                break;
            case 90055:
                onDynamicAdMessage((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
                break;
            case 90056:
                ChapFeeLog.getInstance().reset();
                // For special books the logged chapter is arg2 + 1, one-based. All other books log
                // -9527 in place of the chapter. refreshChapter on the next line gets the same
                // value.
                ChapFeeLog.getInstance().log(
                            "chapFee,MSG_JNI_NEED_DOWN_DRM_TOKEN,bookId="
                                    + msg.arg1
                                + ",chapter="
                                + (isSpecialBook() ? msg.arg2 + 1 : -9527));
                // The chapter argument must match the one logged just above; both use the same
                // expression.
                refreshChapter(msg.arg1, isSpecialBook() ? msg.arg2 + 1 : -9527);
                break;
            case 90057:
                hideProgressDialog();
                onChapterFeeWrong();
                break;
            case 90058:
                ChapFeeLog.getInstance().reset();
                ChapFeeLog.getInstance().log(
                        "chapFee,MSG_JNI_DRM_TOKEN_EXPIRE,bookId="
                                + msg.arg1
                                + ",chapter="
                                + (isSpecialBook() ? msg.arg2 + 1 : -9527));
                onDrmTokenExpire(msg.arg1, isSpecialBook() ? msg.arg2 + 1 : -9527);
                break;
            case 90059:
                refreshPageInfo();
                // The bottom bar paginates only on ordinary pages: not fee pages, not temporary
                // chapters, not in effect mode 3, and not while auto-scrolling.
                if (bottomBarHelper != null && !layoutCore.isHtmlFeePageCur()
                        && !layoutCore.isTempChapterCur()
                        && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3 && !layoutCore.mIsAutoScrolling) {
                    if (galleryManager != null) {
                        galleryManager.hide();
                    }
                    bottomBarHelper.onPagination(msg.arg1, msg.arg2, density);
                }
                break;
            case 90060:
                if (bottomBarHelper != null && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3
                        && !layoutCore.mIsAutoScrolling) {
                    bottomBarHelper.onPaginationCur(msg.arg1);
                }
                break;
            case 90062: {
                JNIMessageStrs strs = (JNIMessageStrs) msg.obj;
                if (strs != null) {
                    extraParams.put(strs.str1, strs.str2);
                }
                break;
            }
            case 90064:
                onGraphKeywordClick((JNIMessageStrs) msg.obj, selectRect);
                break;
            case 90065:
                onAdClick((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
                break;
            case 90066: {
                ConfigMgr configMgr = ConfigMgr.getInstance();
                configMgr.load(getConfigName());
                RenderConfig renderConfig = configMgr.getReadConfig().buildRenderConfig();
                int viewWidth = currentChapterIndex;
                // The idea-dialog anchor is centred horizontally. With width W = 1080 and bar
                // width 300, left = (1080 - 300) / 2 = 390 and right = 690. If currentChapterIndex
                // is 0 or less, the display width is halved without subtracting the bar (1080
                // gives left 540, right 840). The division is integer, so an odd width is
                // truncated.
                float rectLeft = (viewWidth <= 0 ? DeviceInfor.DisplayWidth(getActivity())
                        : viewWidth - APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width)) / 2;
                float rectRight = APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width) + rectLeft;
                int viewHeight = lastChapterIndex4;
                // The bottom edge is lastChapterIndex4 when positive. Otherwise it is the display
                // height, less the status bar height when the system bar is shown.
                float rectBottom = viewHeight <= 0
                        ? DeviceInfor.DisplayHeight(getActivity()) - (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar
                        ? Util.getStatusBarHeight() : 0) : viewHeight;
                // The rectangle is exactly one info bar tall, ending at rectBottom.
                float rectTop = rectBottom - renderConfig.getInfoBarHeight();
                Rect rect = new Rect((int) rectLeft, (int) rectTop, (int) rectRight, (int) rectBottom);
                showIdeaDialog(rect, false, layoutCore.getChapIndexCur() + 1, 0, 0);
                break;
            }
            case 90067: {
                // 请求下载serialized epub pub_res
                final int requestBookId = msg.arg1;
                int requestVersion = msg.arg2;
                String requestUrl = URL.URL_EPUB_PUB_RES_DOWNLOAD + "&bookId=" + requestBookId;
                final String resPath = PATH.getSerializedEpubResPathName(requestBookId, 0);
                // Exceptions while creating or starting the resource task are swallowed with no
                // message.
                try {
                    ResDownloadTask fds = new ResDownloadTask(requestBookId, requestUrl, resPath);
                    ResDownloadManager.getInstance().start(fds, new PageDecorator() {
                        @Override
                        public void onFinish(BaseTask task2, boolean isSuccess, Object data) {
                            // The global progress dialog is hidden first on every outcome.
                            APP.hideProgressDialog();
                            String versionLogInfo = "";
                            boolean isSucc;
                            String resNextPath;
                            if (isSuccess) {
                                // If no chapter has loaded and the download produced no file but
                                // the public resource already exists, the book opens directly and
                                // the version rename is skipped.
                                if (!BookBrowserFragment.hasLoadedChapter(BookBrowserFragment.this) && !FILE.isExist(resPath)
                                        && PubResChecker.hasPubRes(requestBookId)) {
                                    BookBrowserFragment.openBook(BookBrowserFragment.this);
                                    return;
                                }
                                // The version read from the downloaded file decides its final
                                // name.
                                int newVersion = core.getSerialEpubPubResVersion(resPath);
                                resNextPath = PATH.getSerializedEpubResPathName(requestBookId, newVersion);
                                versionLogInfo = BookBrowserFragment.buildBookKey(BookBrowserFragment.this, resPath,
                                        resNextPath, true);
                                // A failed rename still counts as success when the target file
                                // already exists.
                                isSucc = FILE.rename(resPath, resNextPath);
                                if (!isSucc) { // 文件拷贝失败, 判断下文件是否已存在
                                    isSucc = FILE.isExist(resNextPath);
                                }
                                if (isSucc) {
                                    if (!BookBrowserFragment.hasLoadedChapter(BookBrowserFragment.this)) {
                                        BookBrowserFragment.openBook(BookBrowserFragment.this);
                                    } else {
                                        BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(true);
                                    }
                                }
                            } else {
                                resNextPath = "";
                                isSucc = isSuccess;
                            }

                            // On failure before any chapter loads, the open failure is reported
                            // and the reader closes. After that, only the current chapter is
                            // marked failed.
                            if (!isSucc) {
                                if (!BookBrowserFragment.hasLoadedChapter(BookBrowserFragment.this)) {
                                    StringBuilder errorLog = new StringBuilder();
                                    errorLog.append("on case MSG.MSG_JNI_NEED_DOWN_PUBLIC_RES -- taskFinish=")
                                            .append(isSuccess);
                                    if (!isSuccess) {
                                        errorLog.append(" ; data=").append(data == null ? "null" : data.toString());
                                    } else {
                                        errorLog.append(" ； ").append(Util.testWriteFile())
                                                .append(" ； ").append(versionLogInfo)
                                                .append(" ； ").append(BookBrowserFragment.buildBookKey(
                                                        BookBrowserFragment.this, resPath, resNextPath, false));
                                    }
                                    BookBrowserFragment.notifyOpenFail(BookBrowserFragment.this, 9, null,
                                            errorLog.append("::").toString());
                                    BookBrowserFragment.this.finish();
                                } else {
                                    BookBrowserFragment.this.layoutCore.onStopAutoScroll();
                                    BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                }
                break;
            }
            case 90069:
                if (bookProvider != null && layoutCore != null) {
                    int chapterIndex = bookProvider.getCurrentChapterIndex();
                    int nextIndex = msg.arg1;
                    // The chapter is changed only when the requested index differs from the
                    // current one.
                    if (chapterIndex != nextIndex) {
                        layoutCore.onGotoChap(nextIndex);
                    }
                }
                if (twsManager != null && ReadModeHelper.isTwsMode()) {
                    twsManager.syncChapter(msg.arg1 + 1, false);
                } else if (mTtsPlayerController != null) {
                    mTtsPlayerController.stop(BID.TTSStopBy.notRecord, true);
                }
                break;
            case 90070:
                stopAutoScroll();
                // One page is turned only when the current chapter differs from arg1.
                if (bookProvider.getCurrentChapterIndex() != msg.arg1) {
                    layoutCore.onNextPage(0, 0);
                }
                break;
            case 90071:
                if (msg.obj != null) {
                    if (bookProvider == null) {
                        break;
                    }
                    boolean refreshTws;
                    if (!bookProvider.isFreeBook()) {
                        ReadOrder readOrderParam = (ReadOrder) msg.obj;
                        if (readOrderParam == null) {
                            break;
                        }
                        DownloadInfo downloadInfo = readOrderParam.downloadInfo;
                        if (downloadInfo == null || downloadInfo.bookId != bookProvider.getBookItem().mBookID) {
                            break;
                        }
                        // The readOrders key is the book id's digits followed by the chapter id's
                        // digits, e.g. book 1234 and chapter 5 give "12345". Case 90072 builds its
                        // key the same way, so both cases must keep this format.
                        String bookKey = String.valueOf(readOrderParam.downloadInfo.bookId) + readOrderParam.downloadInfo.chapterId;
                        ReadOrder curReadOrder = BookPresenter.readOrders.get(bookKey);
                        if (curReadOrder != null) {
                            BookPresenter.readOrders.remove(curReadOrder);
                            // A preview value already fetched for this chapter is carried over to
                            // the new order, unless it is empty or the "fee_preview_load_error"
                            // marker that case 90072 stores.
                            if (!TextUtils.isEmpty(curReadOrder.mPreReadValue)
                                    && !"fee_preview_load_error".equals(curReadOrder.mPreReadValue)) {
                                readOrderParam.mPreReadValue = curReadOrder.mPreReadValue;
                            }
                            FeePreInfo feePreInfo = readOrderParam.mFeePreInfo;
                            if (feePreInfo != null && curReadOrder.mFeePreInfo != null) {
                                feePreInfo.mAutoBuySwitch = curReadOrder.mFeePreInfo.mAutoBuySwitch;
                            }
                        }
                        BookPresenter.readOrders.put(String.valueOf(readOrderParam.downloadInfo.bookId)
                                + readOrderParam.downloadInfo.chapterId, readOrderParam);
                        if (readOrderParam.downloadInfo != null) {
                            ChargingInfo chargingInfo = readOrderParam.chargingInfo;
                            if (chargingInfo != null && chargingInfo.price > 0.0F) {
                                // feeUnit is read before it is overwritten on the next line, so
                                // reloadChapterFee(-2) runs only when the previous unit was 0.
                                // Swapping the two lines would change that.
                                if (((BookPresenter) this.mPresenter).feeUnit == 0) {
                                    reloadChapterFee(-2);
                                }
                                ((BookPresenter) this.mPresenter).feeUnit = readOrderParam.downloadInfo.feeUnit;
                                if (!TextUtils.isEmpty(readOrderParam.mPreReadValue)) {
                                    // success 为 true 表示不需要刷新章节费用信息
                                    boolean success;
                                    // success == true means the stored fee page still matches and
                                    // no reload is needed. A previous order without buttons forces
                                    // a reload. A new order without buttons keeps the old page.
                                    // Any exception while comparing counts as a change.
                                    try {
                                        if (curReadOrder == null || curReadOrder.mFeePreInfo == null
                                                || curReadOrder.mFeePreInfo.mFeeButtons == null) {
                                            success = false;
                                        } else if (readOrderParam.mFeePreInfo == null
                                                || readOrderParam.mFeePreInfo.mFeeButtons == null) {
                                            success = true;
                                        } else {
                                            success = true;
                                            // Amount and price are compared only when the new
                                            // value is non-empty. A new empty value never forces a
                                            // reload.
                                            if (!TextUtils.isEmpty(readOrderParam.mFeePreInfo.mAmount) &&
                                                    !readOrderParam.mFeePreInfo.mAmount.equals(curReadOrder.mFeePreInfo.mAmount)) {
                                                success = false;
                                            }
                                            if (!TextUtils.isEmpty(readOrderParam.mFeePreInfo.mPrice) &&
                                                    !readOrderParam.mFeePreInfo.mPrice.equals(curReadOrder.mFeePreInfo.mPrice)) {
                                                success = false;
                                            }
                                            //Button状态改变
                                            if (readOrderParam.mFeePreInfo.mFeeButtons.length != curReadOrder.mFeePreInfo.mFeeButtons.length) {
                                                success = false;
                                            } else {
                                                // Only the names of the first two buttons are
                                                // compared. A change in any later button alone does
                                                // not trigger a reload.
                                                if (readOrderParam.mFeePreInfo.mFeeButtons.length >= 1 &&
                                                        !readOrderParam.mFeePreInfo.mFeeButtons[0].mName.equals(curReadOrder.mFeePreInfo.mFeeButtons[0].mName)) {
                                                    success = false;
                                                }
                                                if (readOrderParam.mFeePreInfo.mFeeButtons.length >= 2 &&
                                                        !readOrderParam.mFeePreInfo.mFeeButtons[1].mName.equals(curReadOrder.mFeePreInfo.mFeeButtons[1].mName)) {
                                                    success = false;
                                                }
                                            }
                                            //广告发生变化
                                            if ((readOrderParam.mFeePreInfo.mAdInfo != null && curReadOrder.mFeePreInfo.mAdInfo == null) ||
                                                    (readOrderParam.mFeePreInfo.mAdInfo == null && curReadOrder.mFeePreInfo.mAdInfo != null)) {
                                                // The ad block changes when it appears or disappears
                                                // between the two orders.
                                                success = false;
                                            }
                                            // Names are checked both ways, so an empty name on one
                                            // side and a non-empty one on the other counts as
                                            // changed. Both empty counts as equal.
                                            if (readOrderParam.mFeePreInfo.mAdInfo != null && curReadOrder.mFeePreInfo.mAdInfo != null) {
                                                if ((!TextUtils.isEmpty(readOrderParam.mFeePreInfo.mAdInfo.mName) &&
                                                        !readOrderParam.mFeePreInfo.mAdInfo.mName.equals(curReadOrder.mFeePreInfo.mAdInfo.mName)) ||
                                                        (!TextUtils.isEmpty(curReadOrder.mFeePreInfo.mAdInfo.mName) &&
                                                                !curReadOrder.mFeePreInfo.mAdInfo.mName.equals(readOrderParam.mFeePreInfo.mAdInfo.mName))) {
                                                    success = false;
                                                }
                                            }

                                            // The recharge block follows the same rules as the ad
                                            // block: a change in presence, or in mDesc checked in
                                            // both directions, forces a reload.
                                            if ((readOrderParam.mFeePreInfo.mRechargeInfo != null && curReadOrder.mFeePreInfo.mRechargeInfo == null) ||
                                                    (readOrderParam.mFeePreInfo.mRechargeInfo == null && curReadOrder.mFeePreInfo.mRechargeInfo != null)) {
                                                success = false;
                                            }

                                            if (readOrderParam.mFeePreInfo.mRechargeInfo != null && curReadOrder.mFeePreInfo.mRechargeInfo != null) {
                                                if ((!TextUtils.isEmpty(readOrderParam.mFeePreInfo.mRechargeInfo.mDesc) &&
                                                        !readOrderParam.mFeePreInfo.mRechargeInfo.mDesc.equals(curReadOrder.mFeePreInfo.mRechargeInfo.mDesc)) ||
                                                        (!TextUtils.isEmpty(curReadOrder.mFeePreInfo.mRechargeInfo.mDesc) &&
                                                                !curReadOrder.mFeePreInfo.mRechargeInfo.mDesc.equals(readOrderParam.mFeePreInfo.mRechargeInfo.mDesc))) {
                                                    success = false;
                                                }
                                            }
                                        }
                                    } catch (Throwable ex) {
                                        success = false;
                                    }
                                    if (!success) {
                                        reloadChapterFee(readOrderParam.downloadInfo.chapterId);
                                    }
                                    // TWS is notified of the new order only when the fee page did
                                    // not need reloading. Free books always notify, see the else
                                    // branch below.
                                    refreshTws = success;
                                } else {
                                    if (TextUtils.isEmpty(readOrderParam.downloadInfo.chapterPreReadUrl)) {
                                        ((BookPresenter) this.mPresenter).hasPreRead = false;
                                        reloadChapterFee(readOrderParam.downloadInfo.chapterId);
                                    } else {
                                        ((BookPresenter) this.mPresenter).hasPreRead = true;
                                        ((BookPresenter) this.mPresenter).loadPreRead(
                                                String.valueOf(readOrderParam.downloadInfo.bookId), readOrderParam);
                                    }
                                    refreshTws = false;
                                }
                            } else {
                                refreshTws = false;
                            }
                        } else {
                            refreshTws = false;
                        }
                    } else {
                        refreshTws = true;
                    }
                    // The order goes to TWS only in TWS mode or while the TWS manager is already
                    // running.
                    if (refreshTws && twsManager != null && (ReadModeHelper.isTwsMode() || twsManager.isRunning())) {
                        ReadOrder readOrder = (ReadOrder) msg.obj;
                        if (readOrder != null) {
                            // Orders for any book other than getBookId() are dropped here, even
                            // for free books, where the id was not checked earlier.
                            if (readOrder.downloadInfo == null || readOrder.downloadInfo.bookId != getBookId()) {
                                break;
                            }
                            twsManager.onReadOrderUpdated(readOrder);
                        }
                    }
                }
                break;
            case 90072: {
                if (bookProvider != null && !bookProvider.isFreeBook()) {
                    int orderBookId = msg.arg1;
                    // A failure for another book ends the whole case. The TWS notice and menu
                    // refresh below do not run.
                    if (orderBookId != bookProvider.getBookItem().mBookID) {
                        break;
                    }
                    int chapterId = msg.arg2;
                    String bookKey = String.valueOf(orderBookId) + chapterId;
                    ReadOrder curReadOrder = BookPresenter.readOrders.get(bookKey);
                    if (curReadOrder == null) {
                        // The marker placeholder makes reloadChapterFee run only once per key.
                        // Later failures find a non-empty mPreReadValue and skip the reload until
                        // 90071 stores a real order.
                        ReadOrder errorOrder = new ReadOrder();
                        errorOrder.mPreReadValue = "fee_preview_load_error";
                        BookPresenter.readOrders.put(bookKey, errorOrder);
                        reloadChapterFee(chapterId);
                    } else if (TextUtils.isEmpty(curReadOrder.mPreReadValue)) {
                        curReadOrder.mPreReadValue = "fee_preview_load_error";
                        reloadChapterFee(chapterId);
                    }
                }
                if (twsManager != null && bookProvider != null) {
                    // This break also leaves the switch, so the menu refresh below is skipped on a
                    // mismatched book id.
                    if (msg.arg1 != bookProvider.getBookItem().mBookID) {
                        break;
                    }
                    int orderId = msg.arg2;
                    twsManager.onFeeDataFailed(orderId);
                }
                RelativeLayout menuLayout = readMenu;
                if (menuLayout != null && menuLayout.isShown()) {
                    readMenu.refreshChapUI();
                }
                break;
            }
            case 90073:
                if (adCloseHelper != null) {
                    adCloseHelper.hideLoading();
                }
                break;
            case 90100:
                initMenu();
                initRender(true);
                initWidgets();
                break;
            case 91073:
                try {
                    // obj must be an Integer. Any exception from the cast or the calls is
                    // swallowed.
                    if (msg.obj != null && bookProvider != null && !bookProvider.isFreeBook()) {
                        reloadChapterFee((Integer) msg.obj);
                    } else if (twsManager != null) {
                        twsManager.onChapterReady((Integer) msg.obj);
                    }
                } catch (Exception e) {
                }
                break;
            case 200004:
                onSysPageChanged();
                break;
            case 200005:
                // isDrawing is cleared by 200005 and set by 200006; nothing else in this handler
                // changes it.
                isDrawing = false;
                break;
            case 200006:
                isDrawing = true;
                break;
            case 200203:
                syncPageDraw();
                break;
            case 200301:
                if (layoutCore != null) {
                    layoutCore.onNextPage(0, 0);
                }
                break;
            case 200302:
                if (layoutCore != null) {
                    layoutCore.onPrevPage(0, 0);
                }
                break;
            case 910034:
                // The guide flag is stored before the check, so it is recorded even when that
                // guide is not showing.
                SPHelperTemp.getInstance().setBoolean("guideOld19", true);
                if (guideUI != null && guideUI.getGuideSN() == 19) {
                    guideUI.dismiss();
                }
                break;
            case 920001:
                APP.hideProgressDialog();
                // feeSilent suppresses the chapter-finished notice once and is reset below on
                // every run.
                if (!feeSilent && msg.arg1 == 1) {
                    layoutCore.notifyDownLoadChapFinish(true);
                }
                reloadChapterFee(-1);
                feeSilent = false;
                break;
            case 920002:
                if (isRefreshingCatalog) {
                    APP.showToast(APP.getString(R.string.refresh_tip_error));
                    finish();
                }
                if (twsManager != null) {
                    twsManager.onCatalogUpdated(false);
                }
                break;
            case 920003:
                // There is no break, so 920003 shows the loading dialog unless feeSilent is set,
                // then always goes on into the 920004 handling below.
                if (!feeSilent) {
                    APP.showProgressDialog(DialogTexts.loadingTip, new ChapterFeeManager.CancelListener());
                }
                // 继续按 920004 处理
            case 920004:
                if (!isChapterLoaded) {
                    finish();
                } else {
                    RelativeLayout menuLayout = readMenu;
                    if (menuLayout != null && menuLayout.isShown()) {
                        readMenu.refreshChapUI();
                    }
                }
                break;
            case 920005: {
                if (!isChapterLoaded) {
                    Object obj = msg.obj;
                    String errorInfo;
                    if (obj == null) {
                        errorInfo = "";
                    } else {
                        errorInfo = String.valueOf(obj);
                    }
                    // The error text is cut to its first 3000 characters before reporting.
                    onOpenFail(9, null,
                            "on case MSG.MSG_SERIALIZED_EPUB_CHAPFEE_FEETASK_FAIL::"
                            + (errorInfo.length() > 3000 ? errorInfo.substring(0, 3000) : errorInfo));
                    finish();
                } else {
                    layoutCore.onStopAutoScroll();
                    layoutCore.notifyDownLoadChapFinish(false);
                }
                RelativeLayout menuLayout = readMenu;
                if (menuLayout != null && menuLayout.isShown()) {
                    readMenu.refreshChapUI();
                }
                break;
            }
            case 920006:
                // When both helpers exist, only the ad-close helper refreshes. The chapter patch
                // reloads only when there is no ad-close helper.
                if (adCloseHelper != null && recommendHelper != null) {
                    adCloseHelper.refresh();
                    break;
                }
                if (adCloseHelper == null && recommendHelper != null) {
                    if (layoutCore != null) {
                        layoutCore.reloadChapterPatchItem(false);
                        refreshChapterPatch();
                    }
                }
                break;
            case 920008:
                refreshFeeWindow();
                break;
            case 920017:
                showReadBarGuide();
                break;
            case 920018:
                onLayoutWithoutImage(msg);
                break;
            case 920034:
                if (twsManager != null) {
                    twsManager.onCatalogUpdated(true);
                }
                bookProvider.getBookItem().mChapterCount = bookProvider.getChapterCount();
                break;
            case 920035:
                if (twsManager != null && msg.arg1 > 0) {
                    twsManager.setDownloading(msg.arg1, false);
                    LOG.D("tws", "onBookDownloadFailed  4 ");
                    twsManager.onBookDownloadFailed(msg.arg1);
                }
                break;
            case 920036:
                if (twsManager != null && msg.obj instanceof Integer) {
                    twsManager.onChapterReady((Integer) msg.obj);
                }
                break;
            case 920037:
                if (twsManager != null && msg.arg1 > 0) {
                    twsManager.setDownloading(msg.arg1, false);
                    twsManager.onChapterReady(msg.arg1);
                }
                break;
            case 920038:
                if (twsManager != null) {
                    twsManager.onDownloadProgress(msg.arg1);
                }
                break;
            case 920039:
                if (msg.arg1 > 0 && layoutCore != null) {
                    // arg1 is one-based and must be positive. arg1 3 goes to chapter index 2.
                    layoutCore.onGotoChap(msg.arg1 - 1);
                }
                break;
            case 920041: {
                FragmentPresenter presenter = this.mPresenter;
                if (presenter != null) {
                    ((BookPresenter) presenter).refreshData();
                }
                break;
            }
            case 1694002:
                showCatalogWindow(false);
                break;
            case 1694003:
                addedToShelf = true;
                APP.showToast(String.format(APP.getString(R.string.add_bookshelf_succ_with_book_name),
                        getBookName()));
                if (adCloseHelper != null) {
                    adCloseHelper.refresh();
                }
                break;
            case 1694005:
                // The book is added to the shelf at most once; addedToShelf is set by case
                // 1694003.
                if (!addedToShelf && needAddToShelf()) {
                    addToBookshelf();
                }
                finish();
                break;
            default:
                msgBackValue = false;
                break;
        }
        // msgBackValue is false only in the default branch, so unknown codes fall through to the
        // base fragment and every matched case stops here.
        return msgBackValue || super.handleMessage(msg);
    }
}
