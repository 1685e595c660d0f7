package com.torbedor.iReader.read.ui;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.FrameLayout;

import adreport.AdReporter;
import app.reader.chapter.BookContext;
import callback.PageDecorator;
import callback.TaskSource;
import app.cloud.CloudBookUtils;
import cloud.CloudNoteSync;
import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.ad.LifecycleAdItem;
import com.torbedor.iReader.module.idriver.ad.VideoDrawingCacheEntity;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.net.HttpChannel;

import feelog.FeeLogger;
import http.HttpListener;
import http.HttpTask;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import menu.ReaderDelegate;
import note.DictDialog;
import order.OrderTaskManager;
import order.QrDownloadManager;
import prefs.BookPrefs;
import presenter.BookPresenter;
import reader.ChapterStateListener;
import reader.ReaderEventListener;
import theme.ThemeEntry;
import tips.TipTexts;
import tts.TtsController;
import ttsconfig.TtsSwitch;
import util.StringUtils;

public class BookBrowserFragment extends BaseFragment<BookPresenter>
        implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, ReaderEventListener, JNIChapterGraphKeywordCallback {
    /**
     * This is static, so the one-second auto-turn window is shared by every fragment instance. A
     * value of -1 means no auto turn has happened yet.
     */
    public static long lastTurnPageTime = -1L;
    public LayoutCore layoutCore;
    public HighLighter highLighter;
    public TtsController ttsController;
    public IAdView adView;
    public TWSManager twsManager;
    public IAdPosManager adPosManager;
    public IAdPosManager pageAdPosManager;
    public CommonWindow commonWindow;
    public IAdPosManager adPosManagerPatch;
    public WindowWebView windowWebView;
    public ChapterStateListener bookOpener;
    public View.OnKeyListener keyListener;
    public boolean isFirstLoad;
    public JNINavigationCallback navigationCallback;
    public DictDialog bookTheme;
    public BookView bookView;
    public boolean isTtsActive;
    public boolean aiReading;
    public FrameLayout rootLayout;
    public ReaderDelegate bottomBar;
    public boolean homeKeyPressed;
    public boolean bottomViewAdjusted;
    public RectF activeAdImageRect;
    public int bookOpenTime;
    public long lastClickTime;
    public boolean isAdLoadDone;
    public boolean isBookLoaded;
    public boolean isAdShown;
    public VideoDrawingCacheEntity mVideoCacheEntity;
    public float fontScale;
    public Rect visibleRect;
    public BookHighLight highLight;
    public long highLightId;
    public int chapterIndex;
    public boolean adRequested;
    public String adId;
    public String tailChapterId;
    public String bookId2;
    public boolean hasRelation;
    public boolean drawing;
    public BookContext bookProvider;
    public IReadWidget readWidget;
    public boolean drawing2;
    public GuideUI guideUI;
    public boolean isAdLoaded;
    public Time mTime = new Time();
    public boolean autoScroll = false;
    public int feeChapterIndex = -1;
    public boolean pageTurnRequested = false;
    public ArrayMap<String, String> extraParams = new ArrayMap<>();
    public ArrayMap<String, RectF> adRectMap = new ArrayMap<>();

    private void reportReadingClick(String resType) {
        // Nothing is reported when no book is loaded.
        if (bookProvider == null || bookProvider.getBook() == null) return;
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("page_type", "reading");
        params.put("page_name", bookProvider.getBook().mName);
        params.put("page_key", String.valueOf(bookProvider.getBook().mBookID));
        params.put("cli_res_type", resType);
        BEvent.clickEvent(params,true,null);
    }

    // 复制高亮内容
    private void copyHighlightContent() {
        // An existing highlight supplies its stored summary. Otherwise the text comes from the
        // current selection in the layout core.
        String content = highLight != null ? highLight.summary : layoutCore.getHighlightContent(-1, 0);
        // Traditional/simplified conversion is applied only when mLanguage is set.
        String srcString = ConfigMgr.getInstance().getReadConfig().mLanguage ? core.convertStrFanJian(content, 1) : content;
        // Any failure while copying is logged. The highlight is still cleared afterwards.
        try {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(srcString);
            APP.showToast(getResources().getString(R.string.content_copy));
        } catch (Throwable e) {
            LOG.e(e);
        }
        clearHighLight();
    }

    private final void handleAdMessage(final JNIMessageStrs strs, int nQueryID, int lastChapId) {
        // The assignment updates the adId field on every call, even when str1 is empty and nothing
        // else in this branch runs.
        if (!TextUtils.isEmpty(adId = strs.str1)) {
            if (adId.startsWith("insertTailPageAD:")) {
                // The prefix "insertTailPageAD:" is exactly 17 characters, so substring(17) keeps
                // only the chapter id after it. For example, "insertTailPageAD:305" gives "305".
                String tailCid = adId.substring(17);
                tailChapterId = tailCid;
                // Copy the field into a local once, so the null check and the call use the same
                // listener.
                ChapterStateListener chapterStateListener = bookOpener;
                if (chapterStateListener != null) {
                    chapterStateListener.onTailPageAd(tailCid);
                }
                // Tail-page ads return here, so they are never sent to AdReporter.
                reportChapAdShow(tailCid);
                return;
            }
            ArrayMap params = DeviceInfor.getBaseParams(getActivity());
            params.put("p1", Account.getInstance().getP1());
            params.put("user", Account.getInstance().getUserName());
            params.put("type", String.valueOf(1));
            params.put("adid", strs.str1);
            // The position id has the form book id + "_pos_" + position. For book 1001 at position
            // 7, it is "1001_pos_7".
            params.put("posid", bookProvider.getBook().mBookID + "_pos_" + bookProvider.getPosition());
            AdReporter.getInstance().report(getActivity(), 0, params);
        }

        if (bookProvider != null && bookProvider.getBook() != null) {
            String bookName = bookProvider.getBook().mName;
            String.valueOf(bookProvider.getBook().mBookID);
        }
    }

    private void loadAdItems() {
        if (layoutCore == null) return;
        Bundle bean;
        ArrayList<Integer> adIds;
        JNIAdItem[] insertADItems1 = null;
        // Preface ads are requested only for books with a positive id. Read-page ads below have no
        // such condition.
        if (getBookId() > 0 && adPosManagerPatch != null) {
            bean = adPosManagerPatch.needShowAd(buildPrefaceBundle());
            if (bean != null) {
                adIds = bean.getIntegerArrayList("param_ad_id");
                if (adIds != null && adIds.size() > 0) {
                    insertADItems1 = new JNIAdItem[adIds.size()];
                    for (int i = 0; i < adIds.size(); i++) {
                        LifecycleAdItem element = new LifecycleAdItem();
                        int adId = adIds.get(i);
                        element.adId = adId;
                        // Items from both sources are typed as between-page ads and share
                        // adLifecycleListener.
                        element.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
                        insertADItems1[i] = element;
                        element.setLifecycleListener(adLifecycleListener);
                    }
                }
            }
        }
        JNIAdItem[] insertADItems2 = null;
        if (pageAdPosManager != null) {
            bean = pageAdPosManager.needShowAd(buildReadPageAdBundle());
            if (bean != null) {
                adIds = bean.getIntegerArrayList("param_ad_id");
                if (adIds != null && adIds.size() > 0) {
                    insertADItems2 = new JNIAdItem[adIds.size()];
                    for (int i = 0; i < adIds.size(); i++) {
                        LifecycleAdItem element = new LifecycleAdItem();
                        int adId = adIds.get(i);
                        element.adId = adId;
                        element.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
                        insertADItems2[i] = element;
                        element.setLifecycleListener(adLifecycleListener);
                    }
                }
            }
        }
        // Insert only when at least one source produced items. Either array may be null when it
        // reaches concat.
        if (insertADItems1 != null || insertADItems2 != null) {
            JNIAdItem[] concat = Util.concat(insertADItems1, insertADItems2);
            if (concat != null) {
                layoutCore.insertAdItemInCurtPage(concat);
            }
        }
    }

    public static void callShowBackgroundTheme(BookBrowserFragment browserFragment) {
        browserFragment.showBackgroundTheme();
    }

    public static void callShareNote(BookBrowserFragment browserFragment, String note, String selectTxt, int type) {
        browserFragment.shareNote(note, selectTxt, type);
    }

    public static IAdView getAdView(BookBrowserFragment browserFragment) {
        return browserFragment.adView;
    }

    public static void callApplyFullscreenBackground(BookBrowserFragment browserFragment) {
        browserFragment.applyFullscreenBackground();
    }

    public static void callSetKeywords(BookBrowserFragment browserFragment, String selectTxt, String note, boolean isOpen) {
        browserFragment.setKeywords(selectTxt, note, isOpen);
    }

    private void deleteHighLight() {
        if (highLight != null) {
            // After the local delete, a cloud delete is queued. It is keyed by the book's md5 or
            // id plus the highlight's start and end positions. With no such key, only the local
            // record is removed.
            bookProvider.deleteHighLight(highLight);
            if (highLight != null) {
                String bookMd5OrId = CloudBookUtils.getBookMd5OrId(bookProvider.getBook());
                if (!StringUtils.isEmpty(bookMd5OrId)) {
                    String key3 = CloudBookUtils.buildKey3(bookMd5OrId, highLight.positionS, highLight.positionE);
                    ArrayList<String> list = new ArrayList<>();
                    list.add(key3);
                    CloudNoteSync.getInstance().deleteRecords(2, bookMd5OrId, list);
                }
                highLight = null;
            }
        } else {
            // With no saved highlight, only the current selection is dropped.
            bookProvider.deleteSelection();
        }
        clearHighLight();
    }

    private boolean isGuideShowing() {
        return guideUI != null && guideUI.isShowing();
    }

    private final void showAlreadyFirstPage() {
        // Stop whichever speech engine is active before showing the first-page tip.
        if (TtsSwitch.isTwsEnabled()) {
            twsManager.stop();
        } else {
            ttsController.stopReading(BID.TTSStopBy.reachEnd, true);
        }
        // 已是第一页
        APP.showToast(R.string.tip_already_first_page);
    }

    private void updateBookRelationStats(int playType) {
        // Type 3 adds one to this book's tts counter and resets the AI and player counters. The
        // plain counter grows only when neither AI reading nor TTS is active. Keys are the prefix
        // plus bookId2, so bookId2 "42" gives "bookRelation_tts42". Any playType other than 1, 2
        // or 3 changes nothing.
        if (playType == 3) {
            int playCount = BookPrefs.getInstance().getInt("bookRelation_tts" + bookId2, 0);
            BookPrefs.getInstance().putInt("bookRelation_tts" + bookId2, playCount + 1);
            BookPrefs.getInstance().putInt("bookRelation_AI" + bookId2, 0);
            BookPrefs.getInstance().putInt("bookRelation_player" + bookId2, 0);
            if (!aiReading && !isTtsActive) {
                int count = BookPrefs.getInstance().getInt("bookRelation" + bookId2, 0);
                BookPrefs.getInstance().putInt("bookRelation" + bookId2, count + 1);
            }
        } else if (playType == 2) {
            int playCount = BookPrefs.getInstance().getInt("bookRelation_AI" + bookId2, 0);
            BookPrefs.getInstance().putInt("bookRelation_AI" + bookId2, playCount + 1);
            BookPrefs.getInstance().putInt("bookRelation_tts" + bookId2, 0);
            BookPrefs.getInstance().putInt("bookRelation_player" + bookId2, 0);
            BookPrefs.getInstance().putInt("bookRelation" + bookId2, 0);
        } else if (playType == 1) {
            if (isTtsActive) {
                int playCount = BookPrefs.getInstance().getInt("bookRelation_player" + bookId2, 0);
                BookPrefs.getInstance().putInt("bookRelation_player" + bookId2, playCount + 1);
            }
            BookPrefs.getInstance().putInt("bookRelation_AI" + bookId2, 0);
            BookPrefs.getInstance().putInt("bookRelation_tts" + bookId2, 0);
            BookPrefs.getInstance().putInt("bookRelation" + bookId2, 0);
        }
    }

    private void tryStartOrder(final boolean showBuyPage, final int saveChapIndex) {
        if (!isSpecialBook() || !QrDownloadManager.getInstance().hasTask()) {
            return;
        }
        // The flag is set before the order starts and stays set even if the order fails.
        isAdShown = true;
        QrDownloadManager.getInstance().prepareTask();
        APP.showProgressDialog(getActivity(), TipTexts.loadingTip, new QrDownloadManager.CancelListener());
        OrderTaskManager.getInstance().startOrder(new PageDecorator() {
            @Override
            public void onResult(TaskSource source, boolean success, Object msg) {
                APP.hideProgressDialog();
                if (success) {
                    // On success with no chapter loaded, release resources and do not reopen
                    // anything.
                    if (!BookBrowserFragment.isChapterLoaded(BookBrowserFragment.this)) {
                        BookBrowserFragment.invokeReleaseResources(BookBrowserFragment.this);
                        return;
                    }
                    BookContext provider = BookBrowserFragment.this.bookProvider;
                    // When the buy page is wanted, the fee log is cleared, the chapter index is
                    // logged, and the position is applied. Otherwise the chapter is reopened and
                    // its fee reloaded with -1.
                    if (showBuyPage && provider != null && provider.getBook() != null) {
                        FeeLogger.getInstance().clear();
                        FeeLogger.getInstance().log("chapFee,tryStartSerializedEpubOrderTask,bookId=" + provider.getBook().mBookID + ",chapter=" + saveChapIndex);
                        BookBrowserFragment.applyPosition(BookBrowserFragment.this, provider.getBook().mBookID, saveChapIndex, true);
                        return;
                    }
                    BookBrowserFragment.storeBookId(BookBrowserFragment.this, "tryStartSerializedEpubOrderTask");
                    BookBrowserFragment.openBookChapter(BookBrowserFragment.this, BookBrowserFragment.this.getBookId(), saveChapIndex, false);
                    BookBrowserFragment.this.reloadChapterFee(-1);
                } else {
                    // On failure, stop auto-scroll and report the chapter download as failed to
                    // the layout core.
                    BookBrowserFragment.this.layoutCore.onStopAutoScroll();
                    BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
                }

            }
        });
    }

    public static void callShowBitmapsWithAnimation(BookBrowserFragment browserFragment, Runnable runnable) {
        browserFragment.showBitmapsWithAnimation(runnable);
    }

    public static void callHandlePageEvent(BookBrowserFragment browserFragment, int anInt) {
        browserFragment.handlePageEvent(anInt);
    }

    public static boolean callIsChapterFreeExpired(BookBrowserFragment browserFragment, int anInt) {
        return browserFragment.isChapterFreeExpired(anInt);
    }

    /**
     * Sets adRequested and returns the same value it was given.
     */
    public static boolean setPaused(BookBrowserFragment browserFragment, boolean b) {
        browserFragment.adRequested = b;
        return b;
    }

    public static void callSaveIdea(BookBrowserFragment browserFragment, String note, String selectTxt, boolean isShare) {
        browserFragment.saveIdea(note, selectTxt, isShare);
    }

    /**
     * 加入书架的提示
     */
    private void showAddShelfDialog() {
        APP.showDialogWithNoDismiesListener(APP.getString(R.string.add_to_bookshelf),
                APP.getString(R.string.wether_add_shelf), new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int type, Object msg) {
                        // For type 1, refresh only when DRM is done and the chapter is not yet
                        // loaded. Otherwise return early, which also skips invokeUpdateH5.
                        if (type == 1 && (!BookBrowserFragment.isDrmDone(BookBrowserFragment.this)
                                || BookBrowserFragment.isChapterLoaded(BookBrowserFragment.this))) {
                            return;
                        }
                        switch (type) {
                            case 1:
                                BookBrowserFragment.refreshCurrentPage(BookBrowserFragment.this);
                                break;
                            case 11:
                                ArrayMap<String, String> params = new ArrayMap<>();
                                params.put("page_type", "reading");
                                params.put("page_key", String.valueOf(BookBrowserFragment.this.bookProvider.getBook().mBookID));
                                params.put("cli_res_type", "confirm");
                                params.put("block_type", "window");
                                params.put("block_name", "加入书架弹窗");
                                BEvent.clickEvent(params,true,null);
                                break;
                            case 12:
                            case 13:
                                BookBrowserFragment.refreshCurrentPage(BookBrowserFragment.this);
                                break;
                            default:
                                break;
                        }
                        // Runs for every event type that reaches here, including unknown ones.
                        BookBrowserFragment.invokeUpdateH5(BookBrowserFragment.this);
                    }

                }, null);
        // After 200 ms, tell the cache manager the dialog is up. It is fetched again and
        // null-checked at run time, because it may be gone by then.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BookBrowserFragment.peekCacheManager(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.peekCacheManager(BookBrowserFragment.this).notifyDialogShown();
                }
            }
        }, 200L);
    }

    private void showNoteDialog() {
        long id;
        if (highLight == null) {
            // If no highlight colour preference is stored, this default colour is used.
            int color = SPHelper.getInstance().getInt("HighlightColor", -36352);
            id = bookProvider.addHighLight(null, color);
            highLightId = id;
        } else {
            id = highLight.id;
        }
        TaskMgr.getInstance().addFeatureTask(16);
        // Re-read the record from the database, so both new and existing highlights carry their
        // stored remark, summary and privacy flag.
        highLight = DBAdapter.getInstance().queryHighLightByKeyID(id);
        clearHighlightState(true);
        // The "already exists" toast appears only when the lookup found nothing and highLightId is
        // not positive.
        if (highLight == null && highLightId <= 0L) {
            APP.showToast(R.string.add_bookNote_isExist);
            return;
        }
        final String ideaContent = highLight.remark;
        String summary = highLight.summary;
        // 繁简转换
        summary = ConfigMgr.getInstance().getReadConfig().mLanguage && !TextUtils.isEmpty(summary) ? core.convertStrFanJian(summary, 1) : summary;
        final boolean isEmpty = TextUtils.isEmpty(ideaContent);
        // A new or empty idea takes the reader's default privacy setting. An existing idea keeps
        // the flag stored on its highlight.
        final boolean isSecret = isEmpty || highLight == null ? ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself : highLight.isPrivate();
        Bundle bundle = DictDialog.buildArguments(summary, ideaContent, isSecret, bookProvider != null && bookProvider.getBook() != null && bookProvider.getBook().mBookID > 0);
        putBookInfoExtra(bundle);
        (bookTheme = new DictDialog(getActivity(), new DictDialog.IdeaEditListener() {
            @Override
            public void onSubmit(String content, String selectText, boolean isPrivate) {
                // ideaContent, isSecret and isEmpty are captured when the dialog opens, so submit
                // compares against the values from that moment.
                BookBrowserFragment.showPrompt(BookBrowserFragment.this, content, isPrivate, ideaContent, isSecret, isEmpty);
                BookBrowserFragment.callSetKeywords(BookBrowserFragment.this, content, selectText, isPrivate);

                ArrayMap<String, String> properties = new ArrayMap<>();
                properties.put("bid", BookBrowserFragment.this.getBookIdString());

                properties.put("cid", String.valueOf(BookBrowserFragment.this.getCurrentChapterId()));
                properties.put("type", BookBrowserFragment.checkBookOpened(BookBrowserFragment.this) ? "shuzhai" : "xiangfa");
                properties.put("scope", isPrivate ? "private" : "all");
                BEvent.event("cpl_xiangfa", properties);
            }
        }, bundle)).show();
    }

    private final void onPageTurnRequest(boolean backward) {
        // Repeated taps in quick succession are ignored entirely, so pageTurnRequested is not set
        // by them.
        if (Util.inQuickClick()) {
            return;
        }
        pageTurnRequested = true;
        // Read the play state before stopping speech, because stopping changes it. Auto turn
        // depends on whether TTS was playing when the request arrived.
        boolean notPlaying = !ttsController.isInStatus(TTSStatus.Play);
        if (TtsSwitch.isTwsEnabled()) {
            twsManager.stop();
        } else {
            ttsController.stopReading(BID.TTSStopBy.reachEnd, true);
        }
        // Speech has already been stopped before these early returns, so reaching the end or a fee
        // page still ends reading.
        if (bookProvider.isReadEnd()) {
            return;
        }
        dismissReadMenus();
        dismissReadPopups();
        if (layoutCore.isHtmlFeePageCur()) {
            return;
        }
        // 1 秒内不重复自动翻页
        long elapsed = System.currentTimeMillis() - lastTurnPageTime;
        // lastTurnPageTime starts at -1, so the first request always counts as not recent.
        // Requiring elapsed > 0 means a clock that moved backwards never blocks a turn. For
        // example, a last turn at 10000 ms and a request at 10400 ms gives 400, which skips the
        // auto turn.
        boolean turnedRecently = elapsed > 0L && elapsed < 1000L;
        if (!layoutCore.mIsAutoScrolling && notPlaying && !turnedRecently && TtsSwitch.isAutoTurnEnabled()) {
            autoTurnPage(!backward);
            lastTurnPageTime = System.currentTimeMillis();
        }
    }

    private void updateAdExtras() {
        // Each ad holder that exists gets the same book id, name, free flag and VIP flag.
        if (pageAdPosManager != null) {
            AdUtil.setExtras(pageAdPosManager, getBookIdString(), getBookName(), isFreeBook(), isVipBook());
        }
        if (adView != null) {
            AdUtil.setExtras(adView, getBookIdString(), getBookName(), isFreeBook(), isVipBook());
        }
        if (adPosManager != null) {
            AdUtil.setExtras(adPosManager, getBookIdString(), getBookName(), isFreeBook(), isVipBook());
        }
    }

    public static void callApplyThemeEntry(BookBrowserFragment browserFragment, ThemeEntry entry) {
        browserFragment.applyThemeEntry(entry);
    }

    public static void callRefreshReadView(BookBrowserFragment browserFragment) {
        browserFragment.refreshReadView();
    }

    public static VideoDrawingCacheEntity getVideoCacheEntity(BookBrowserFragment browserFragment) {
        return browserFragment.mVideoCacheEntity;
    }

    public static IReadWidget getReadWidget2(BookBrowserFragment browserFragment) {
        return browserFragment.readWidget;
    }

    public static HighLighter getHighLighter(BookBrowserFragment browserFragment) {
        return browserFragment.highLighter;
    }

    /**
     * A null or empty input returns null, not an empty array. Each entry is trimmed, and an entry
     * that is not a number becomes -1, the same as a literal "-1". For example, {" 3", "x", "-1"}
     * gives {3, -1, -1}.
     */
    public static int[] parseIntArray(String[] value) {
        if (value == null || value.length == 0) {
            return null;
        }
        int[] v = new int[value.length];
        for (int i = 0; i < value.length; i++) {
            try {
                v[i] = Integer.parseInt(value[i].trim());
            } catch (NumberFormatException e) {
                v[i] = -1;
            }
        }
        return v;
    }

    private void sendFeedback(final int type, String text) {
        String bookName = bookProvider.getBook().mName;
        StringBuffer _url = new StringBuffer();
        // The body is built as key=value pairs joined by "&". chap is always 0.
        _url.append("time=" + System.currentTimeMillis());
        _url.append("&user=" + Account.getInstance().getUserName());
        _url.append("&book=" + bookName);
        _url.append("&bookid=" + bookProvider.getBook().mBookID);
        _url.append("&chap=" + 0);
        _url.append("&type=" + type);
        _url.append("&message=" + text);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpListener() {
            @Override
            public void onHttpEvent(HttpTask task, int what, Object msg) {
                switch (what) {
                    case 0:
                        APP.showToast(R.string.feedback_false);
                        break;
                    // Event 5 carries the response text as a String. It counts as success when
                    // "ok" appears in it, ignoring case.
                    case 5:
                        String day = (String) msg;
                        if (day.toLowerCase().indexOf("ok") >= 0) {
                            APP.showToast(R.string.feedback_ok);
                        } else {
                            APP.showToast(R.string.feedback_false);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        try {
            // If UTF-8 encoding fails, the error is logged and nothing is sent.
            channel.postData(URL.appendURLParam(URL.URL_FIND_ERROR), _url.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LOG.E("ireader2", "findErrHttpChannel getBytes error");
        }
        // The highlight is cleared right after posting, without waiting for the response.
        clearHighLight();
    }
}
