package com.torbedor.iReader.read.ui;
import android.content.BroadcastReceiver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Share.MessageReqNote;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareEnum;
import com.torbedor.iReader.Platform.Share.ShareStatus;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.Platform.Share.UIShareCard;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.ad.VideoDrawingCacheEntity;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.modules.driftbottle.Utils;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowReadType;
import com.torbedor.net.HttpChannel;

import ad.AdViewHolder;

import auth.FeatureAuthorizer;

import app.reader.chapter.BookContext;
import book.ChapterDiscussionBook;
import app.reader.chapter.ChapterFooterLoader;

import cache.BookDataCache;
import cache.BookExtraCache;

import delegate.ReaderDelegate;

import dict.DictPlugin;

import http.HttpListener;
import http.HttpTask;

import idea.IdeaNoteManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import presenter.BookPresenter;

import reader.BookMarkHelper;
import reader.CatalogLoader;
import reader.ChapterStateListener;
import reader.PageStateHolder;
import reader.ReaderEventListener;

import report.AdReporter;

import tts.TtsController;

import tws.TwsSwitch;

import util.StringUtils;

public class BookBrowserFragment extends BaseFragment<BookPresenter>
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReaderEventListener, JNIChapterGraphKeywordCallback {

    /**
     * Shared across all instances because it is static, not reset per fragment.
     */
    public static boolean sReaderActive;
    public static final String DICT_DIR_NAME = "dict";
    public static final String DICT_FILE_NAME = "dict.utf8.xdb";
    /**
     * Milliseconds, so 90 000 is 90 seconds.
     */
    public static final long AUTO_SCROLL_INTERVAL = 90000L;
    public boolean isFlipping;
    public SystemBarTintManager systemBarTintManager;
    public boolean adPaused;
    // layout ========================================================
    public LayoutCore layoutCore;
    public GalleryManager galleryManager;
    public ReadDuration readDuration;
    public boolean backPressed;
    public boolean adShowing;
    public ReadDuration chapterDuration;
    public HighLighter highLighter;
    public AdViewHolder adHelper;
    public AdProxy adProxy;
    public AdViewHolder adViewRight;
    public TtsController ttsController;
    public IAdView adView;
    public TWSManager twsManager;
    public boolean isTtsActive;
    public CatalogLoader pageListener;
    public ChapterStateListener bookOpener;
    public ReadMenu_Bar readMenuBar;
    public AdFrameLayout adFrameLayout;
    public LinearLayout adContainer;
    public boolean isBottomViewAdjusted;
    public boolean adReady;
    public JNINavigationCallback navigationCallback;
    public IdeaNoteManager ideaManager;
    public BroadcastReceiver receiver;
    public boolean isStartedFromDict;
    public BookView bookView;
    public IdeaCallback ideaCallback;
    public boolean isPaused;
    public BookMarkHelper bookMarkHelper;
    public boolean footerAdShown;
    public PageStateHolder pageStateHolder;
    public ReaderDelegate bottomBar;
    public int targetChapterIndex;
    public boolean bookOpened;
    public boolean isMenuShowing;
    public boolean annotationPopup;
    public boolean autoPaging;
    public boolean catalogReady;
    public boolean isEnableCircle;
    public Paint paint;
    public boolean interactive;
    public boolean isVisibleFlag;
    public VideoDrawingCacheEntity videoCacheEntity;
    public String startPosition;
    public DictPlugin dictPlugin;
    public boolean isAutoScrolling;
    public boolean isAutoFlip;
    // data =========================================
    public BookHighLight highLight;
    public boolean appearing;
    public WindowBase currentWindow2;
    public Activity_BookBrowser_TXT activity;
    public String bookId;
    public String bookId2;
    public BookContext bookProvider;
    public IReadWidget readWidget;
    // status =========================================================
    public boolean autoScroll = false;
    public MotionEvent downEvent = null;
    public int ideaDialogState = 1;
    /**
     * 1-based chapter number last seen by handleNavigationSuccess; -1 makes the first navigation
     * always count as a chapter change.
     */
    public int currentChapter = -1;
    /**
     * 0-based index from bookProvider.getCurrentIndex() last handled; -1 forces the per-chapter
     * work on the first navigation.
     */
    public int lastChapterIndex3 = -1;
    public int chapterIndex = -1;
    public boolean isAdLoaded = false;
    public boolean isCanShowAdv = false;
    /**
     * Clears no paint flags (0) and turns on anti-aliasing and bitmap filtering for canvases it is
     * applied to.
     */
    public final PaintFlagsDrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public boolean preloadFlag = false;
    public boolean isChapterTailPending = false;
    public boolean isChapterTailShown = false;

    /**
     * Runs after the engine settles on a new page. Per-page work runs every time; idea loading,
     * widget refresh, TWS sync and page-index updates run only when the chapter actually changes.
     */
    private final void handleNavigationSuccess(boolean reachEnd) {
        LOG.D("READING_onJNIEventNavigationSuccess", "reachEnd: " + reachEnd);
        adPaused = true;
        if (backPressed) {
            scheduleDelayedRefresh();
        }
        // OR-assigned, so once a navigation reaches the end the flag stays true until something
        // else clears it.
        isAutoFlip |= reachEnd;
        isAdLoaded = false;
        if (navigationCallback != null) {
            navigationCallback.onNavigationSuccess();
        }
        if (ttsController.hasPendingPosition()) {
            ttsController.syncPosition();
        }

        if (galleryManager != null) {
            galleryManager.onPageTurned();
        }

        if (bookProvider instanceof ChapterFooterLoader) {
            ((ChapterFooterLoader) bookProvider).refreshFooter();
        }

        // The engine index is 0-based and currentChapter is 1-based: engine index 0 gives chapter
        // 1.
        int currentChapterIndex = layoutCore.getChapIndexCur() + 1;
        if (currentChapter != currentChapterIndex) {
            currentChapter = currentChapterIndex;
            ideaManager.requestIdeas(currentChapter, ideaCallback);
            if (readWidget != null) {
                readWidget.refresh(getBookProgress());
            }
        }
        int pageIndex = bookProvider.getCurrentIndex();
        if (lastChapterIndex3 != pageIndex) {
            // targetChapterIndex is compared as 1-based against the 0-based pageIndex. With
            // pageIndex 4, a target of 5 is kept and a target of 7 is dropped to -1.
            if (targetChapterIndex > -1 && targetChapterIndex != pageIndex + 1) {
                targetChapterIndex = -1;
            }
            lastChapterIndex3 = pageIndex;
            setPageIndex(pageIndex);
            if (twsManager != null) {
                if (TwsSwitch.isEnabled()) {
                    twsManager.onChapterChanged(getCurrentChapterId());
                    if (twsManager.isSyncing()) {
                        twsManager.syncChapter(getCurrentChapterId());
                    }
                }
            }
        }

        // While TTS is playing, the chapter is counted in chapterDuration instead of readDuration,
        // so listening and reading time are kept apart.
        if (ttsController != null && ttsController.isPlaying()) {
            chapterDuration.appendChapter(String.valueOf(getCurrentChapterId()));
        } else {
            readDuration.appendChapter(String.valueOf(getCurrentChapterId()));
        }

        // The show event is sent on every navigation that lands on an HTML fee page, including
        // repeat visits.
        if (layoutCore.isHtmlFeePageCur()) {
            Map<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", String.valueOf(bookProvider.getBookItem().mName));
            map.put("page_key", String.valueOf(bookProvider.getBookItem().mBookID));
            map.put("cli_res_type", "show");
            map.put("block_type", "inset_page");
            map.put("block_name", "章节插页");
            BEvent.showEvent(map, true, null);
        }

        // 章尾页（未限制漂流瓶）或有待处理的章尾事件时，延迟处理漂流瓶事件
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Tail state is read when the runnable runs, one second later, not when the
                // navigation happened, so a further page turn in between changes the outcome.
                boolean isCurrentChapterTailPage = layoutCore.isChapTailPageCur();
                if ((isCurrentChapterTailPage && !Utils.restrainDriftBottle)
                        || isChapterTailShown || isChapterTailPending) {
                    if (bookProvider != null) {
                        BookBrowserFragment.handleActivityResult(BookBrowserFragment.this, bookProvider.getCurrentIndex(), 1,
                                isCurrentChapterTailPage, null);
                        isChapterTailPending = false;
                        // Remembers whether this run was on a tail page, so the next navigation
                        // handles the drift bottle event once more when leaving it.
                        isChapterTailShown = isCurrentChapterTailPage;
                    }
                }
                // Cleared on every run, so a restraint suppresses at most the next delayed check.
                Utils.restrainDriftBottle = false;
            }
        }, 1000);
        // The info bar is refreshed only in effect mode 0.
        if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 0) {
            updateInfobarState();
        }
        AdViewHolder adNavigationHelper;
        // TTS uses the separate right-hand holder and has its ad prepared first; otherwise the
        // normal holder gets the page change.
        if (ttsController != null && ttsController.isPlaying()) {
            prepareTtsAd();
            adNavigationHelper = adViewRight;
        } else {
            adNavigationHelper = adHelper;
        }
        if (adNavigationHelper != null) {
            // !hasNextChap() is passed as the last-chapter flag, together with the page's start
            // and end percent within the chapter.
            adNavigationHelper.onPageChanged(bookProvider.getChapter(layoutCore.getChapIndexCur()),
                    0, !layoutCore.hasNextChap(), layoutCore.getPageMinPercentInChapter(),
                    layoutCore.getPageMaxPercentInChapter());
        }
        if (mPresenter != null) {
            mPresenter.notifyEvent(6, null);
        }
    }

    private void setupReadMenuType(WindowReadType readType) {
        // Panning is allowed in portrait, or in free mode while an ad is showing.
        boolean isEnablePan = activity.isScreenPortrait() || isFreeModeAndShowingAd();
        readType.setAdjustScreenStatus(
                isEnablePan,
                FeatureAuthorizer.getInstance().isAuthorized("type_all") ? R.drawable.menu_screen_icon_h : R.drawable.menu_screen_icon_h_disable,
                isEnablePan ? APP.getString(R.string.dialog_menu_read_screen_H) : APP.getString(R.string.dialog_menu_read_screen_V)
        );
        // Without "type_all" authorization, effect mode 3 is shown as 1 and every other mode as it
        // is. With authorization, the mode is shown unchanged.
        readType.setPageItemSelector(FeatureAuthorizer.getInstance().isAuthorized("type_all") ? ConfigMgr.getInstance().getReadConfig().mBookEffectMode : ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3 ? 1 : ConfigMgr.getInstance().getReadConfig().mBookEffectMode);
    }

    /**
     * unregisterReceiver throws if the receiver is not registered. The catch keeps teardown going,
     * and finally clears the field whatever the outcome.
     */
    private void unregisterLocalReceiver() {
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Throwable e) {
            LOG.e(e);
        } finally {
            receiver = null;
        }
    }

    /**
     * These static helpers let other classes read and write this fragment's fields. The setters
     * return the value passed so a call can be used inside an expression.
     */
    public static boolean isActivityInBackground(BookBrowserFragment brief) {
        return brief.isAutoScrolling;
    }

    public static void invokeUpdateH5(BookBrowserFragment brief) {
        brief.exitReader();
    }

    public static VideoDrawingCacheEntity setDrawingCacheEntity(BookBrowserFragment brief, VideoDrawingCacheEntity videoCacheEntity) {
        brief.videoCacheEntity = videoCacheEntity;
        return videoCacheEntity;
    }

    public static void invokeRefreshState(BookBrowserFragment brief) {
        brief.clearBookPagination();
    }

    public static void invokeSetBookMarks(BookBrowserFragment fragment, ArrayList bookmarks) {
        fragment.syncBookMarks(bookmarks);
    }

    /**
     * Acts only when no highlight is selected. A negative id from addHighlight means the note
     * already exists. The feature task is counted and the selection cleared in both cases.
     */
    private void addHighlightNote() {
        if (highLight == null) {
            // The stored color is used when set; otherwise the fixed default is used.
            int currentColor = SPHelper.getInstance().getInt("HighlightColor", -36352);
            long ideaId = bookProvider.addHighlight(null, currentColor);
            TaskMgr.getInstance().addFeatureTask(16);//高亮
            if (ideaId < 0) {//判断该笔记是否已存在
                APP.showToast(R.string.add_bookNote_isExist);
            } else {
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("color", String.valueOf(currentColor));
                map.put("tg", "pan");
                BEvent.event("ps_color", map);
            }
            clearHighLight();
        }
    }

    /**
     * True only in free mode and only when the current chapter's token expire time is -1.
     */
    private boolean isFreeChapterExpired() {
        if (FreeControl.getInstance().isCurrentFreeMode())
            if (layoutCore.getTokenExpireTime(layoutCore.getChapIndexCur()) == -1) {
                return true;
            }
        return false;
    }

    /**
     * A null message is ignored; only str1 is shown.
     */
    private final void showMessageTip(JNIMessageStrs strs, Rect rect) {
        if (strs == null) {
            return;
        }
        showTip(strs.str1, rect, null);
    }

    /**
     * Does nothing before layoutCore exists, so an early call has no effect and is not remembered.
     */
    private void setKeyTouchEnabled(boolean enabled) {
        if (layoutCore == null) {
            return;
        }
        LOG.E("JTY", "setConfigEnableKeyTouchEvent = " + enabled);
        LOG.I("驻停", "引擎锁定阅读页 = " + !enabled);
        layoutCore.setConfigEnableKeyTouchEvent(enabled);
    }

    private void cancelDelayedMessage() {
        // Removes only pending messages with what 451 from this handler; other messages stay
        // queued.
        getHandler().removeMessages(451);
    }

    public static boolean isLoadingChapter(BookBrowserFragment brief) {
        return brief.autoScroll;
    }

    public static DictPlugin getDictPlugin(BookBrowserFragment brief) {
        return brief.dictPlugin;
    }

    public static boolean drawVideoCache(BookBrowserFragment brief, Canvas canvas, VideoDrawingCacheEntity videoCacheEntity) {
        return brief.drawVideoEntity(canvas, videoCacheEntity);
    }

    public static BookMarkHelper getBookMarkManager(BookBrowserFragment brief) {
        return brief.bookMarkHelper;
    }

    public static boolean isPageTurning(BookBrowserFragment brief) {
        return brief.isFlipping;
    }

    /**
     * BookContext.clearCache gets the item even when it is null. The per-book data and extra
     * caches are cleared only when an item is known.
     */
    private void clearBookCaches() {
        BookItem bookItem = bookProvider == null ? null : bookProvider.getBookItem();
        BookContext.clearCache(bookItem);
        if (bookItem != null) {
            BookDataCache.getInstance().remove(bookItem.mBookID);
            BookExtraCache.getInstance().remove(bookItem.mBookID);
        }
    }

    /**
     * The highlight is cleared first, so the selection disappears even when sharing stops for lack
     * of network.
     */
    private void shareNote(String bookNote, String idText, final int type) {
        clearHighLight();
        // A network type of -1 means no connection here; a toast is shown and nothing is shared.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            APP.showToast(R.string.share_note_network_disconnect_tips);
            return;
        }
        BookItem book = bookProvider.getBookItem();
        MessageReqNote messageReq = new MessageReqNote(getString(R.string.share_note_remark), bookNote, idText, ShareUtil.getPosReading(), ShareUtil.getTypeNote(), "");
        messageReq.mShareType = UIShareCard.ShareContentType.SHARE_TYPE_IDEA;
        messageReq.mBookName = book.mName;
        messageReq.mAuthor = StringUtils.isEmpty(book.mAuthor) ? "" : book.mAuthor;
        messageReq.isHideEdit = false;
        messageReq.mIconPath = PATH.getBookCoverPath(book.mFile);
        messageReq.mBookId = getBookId();
        messageReq.mChapterId = String.valueOf(getCurrentChapterId());
        messageReq.mImageURL = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookProvider.getBookItem().mBookID);
        messageReq.mNoteType = type;
        // Analytics and extra-data failures are swallowed so the share still opens.
        try {
            JSONObject json = new JSONObject();
            json.put("pos", ShareUtil.getPosReading());
            BEvent.event("share", json.toString());
        } catch (Exception e) {
        }
        try {
            JSONObject json = new JSONObject();
            json.put("id", String.valueOf(book.mBookID));
            // remark is true only when idText is non-empty.
            json.put("remark", !(StringUtils.isEmpty(idText)));
            messageReq.add(json.toString());
        } catch (Exception e) {
        }
        EventMapData map = new EventMapData();
        map.page_type = "reading";
        map.page_name = getBookName();
        map.page_key = bookId2;
        map.cli_res_type = "line_share";
        Util.clickEvent(map);
        EventMapData map2 = new EventMapData();
        map2.page_type = "reading";
        map2.page_name = getBookName();
        map2.page_key = bookId2;
        map2.cli_res_type = "line_theme";
        map2.cli_res_id = String.valueOf(0);
        map2.cli_res_name = "style-0";
        Util.clickEvent(map2);
        Share.getInstance().onShare(getActivity(), ShareEnum.NOTE, messageReq, new ShareStatus());
    }

    /**
     * 判断章节的token是否过期
     */
    private boolean isChapterFreeExpired(int chapterIndex) {
        // Unlike isFreeChapterExpired, this does not check free mode. It returns false while
        // layoutCore is null.
        return layoutCore != null && layoutCore.getTokenExpireTime(chapterIndex) == -1;
    }

    private final void handleAdClick(JNIMessageStrs strs, int x, int y) {
        String adId = strs.str1;
        // The ad id is recorded and reported only when non-empty.
        if (bookProvider instanceof ChapterFooterLoader && !TextUtils.isEmpty(adId)) {
            ((ChapterFooterLoader) bookProvider).recordAdId(adId);
        }
        if (!TextUtils.isEmpty(adId)) {
            ArrayMap baseParams = DeviceInfor.getBaseParams(getActivity());
            baseParams.put("p1", Account.getInstance().getP1());
            baseParams.put("user", Account.getInstance().getUserName());
            baseParams.put("type", String.valueOf(2));
            baseParams.put("adid", adId);
            // Position id is the book id, "_pos_" and the current index, for example "123_pos_4".
            baseParams.put("posid", bookProvider.getBookItem().mBookID + "_pos_" + bookProvider.getCurrentIndex());
            AdReporter.getInstance().report(getActivity(), 0, baseParams);
        }
        if (bookProvider != null && bookProvider.getBookItem() != null) {
            String bookName = bookProvider.getBookItem().mName;
            String.valueOf(bookProvider.getBookItem().mBookID);
        }
    }

    /**
     * Only the first call reaches the engine. The flag is set even when layoutCore is null, so
     * later calls, whatever their value, are ignored.
     */
    private void enablePreload(boolean value) {
        if (preloadFlag) return;
        preloadFlag = true;
        if (layoutCore != null) {
            layoutCore.setEnablePreload(value);
        }
    }

    private void cancelPendingMessages() {
        cancelDelayedMessage();
    }

    public static boolean setLoadingChapter(BookBrowserFragment brief, boolean autoScroll) {
        brief.autoScroll = autoScroll;
        return autoScroll;
    }

    public static ChapterStateListener getPresenterContext(BookBrowserFragment brief) {
        return brief.bookOpener;
    }

    public static boolean setPreloadFlag(BookBrowserFragment brief, boolean autoPaging) {
        brief.autoPaging = autoPaging;
        return autoPaging;
    }

    public static BookMarkHelper setBookMarkManager(BookBrowserFragment brief, BookMarkHelper bookMarkManager) {
        brief.bookMarkHelper = bookMarkManager;
        return bookMarkManager;
    }

    public static boolean setPageTurning(BookBrowserFragment brief, boolean flipping) {
        brief.isFlipping = flipping;
        return flipping;
    }

    private void updateSystemBar() {
        // While the read menu or TWS menu is open, the window flags are left as they are.
        if ((mControl.hasShowMenu() || mControl.hasShowTwsMenu())) {
            return;
        }
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            // FORCE_NOT_FULLSCREEN and FULLSCREEN conflict, so the opposite flag is cleared before
            // the other is set.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            systemBarTintManager = SystemBarUtil.getSystemBar(getActivity(), true);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            SystemBarUtil.setSystemBarNoFull(getActivity());
        }
    }

    private boolean isDictInstalled() {
        // Needs the plugin object, its plugin.meta file on disk and a positive install check; any
        // one missing gives false.
        return dictPlugin != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta")
                && dictPlugin.isInstall(0.0, false);
    }

    private final void onBookMarkClick(int id) {
        // On a patch page, a click goes to the patch handler instead of opening the read menu.
        if (layoutCore != null && layoutCore.isPatchPageCur()) {
            onPatchPageClick();
        } else {
            showReadMenu();
            BEvent.event("bkmu");
        }
    }

    private void unregisterLocalBroadcast() {
        PluginRely.unregisterReceiverLocalBroadCast(freeAdReceiver);
    }

    public static WindowBase setCurrentWindow(BookBrowserFragment brief, WindowBase currentWindow) {
        brief.currentWindow2 = currentWindow;
        return currentWindow;
    }

    public static void loadChapterItems(BookBrowserFragment brief, ArrayList chapterItems, boolean exist, String chapterTile, int chapterPosition, int chapterIndex) {
        brief.showNoteDialog(chapterItems, exist, chapterTile, chapterPosition, chapterIndex);
    }

    public static int setPendingSelectPos(BookBrowserFragment brief, int chapterIndex) {
        brief.chapterIndex = chapterIndex;
        return chapterIndex;
    }

    public static MotionEvent getLastMotionEvent(BookBrowserFragment brief) {
        return brief.downEvent;
    }

    public static void invokeResetView(BookBrowserFragment brief) {
        brief.resetView();
    }

    private void showReadEndAd(String bookId) {
        // adReady is reset before the new ad view is added.
        adReady = false;
        if (adProxy == null) {
            // The proxy is created lazily and reused on later calls. When creation yields null, no
            // ad is added.
            adProxy = ProxyFactory.createProxy(AdProxy.class);
        }
        if (adProxy != null) {
            // Old views in adFrameLayout are removed so read-end ads do not stack.
            if (adFrameLayout.getChildCount() > 0) {
                adFrameLayout.removeAllViews();
            }
            adView = addAdView(adProxy, "READ_END", adContainer);
            AdUtil.setExtras(adView, bookId, getBookName(), isBookControllerReady(), isFreeOrTimeFreeBook());
        }

    }

    /**
     * Fetches the circle counts at most once per 12 hours per book. With a last fetch at 0 and now
     * at 13 hours, a request goes out; at 11 hours it does not.
     */
    private void fetchCircleUpdate() {
        final long oldTime = SPHelper.getInstance().getLong("circle_update_time" + bookProvider.getBookItem().mBookID, 0);
        final long now = System.currentTimeMillis();
        if (now - oldTime > 12 * DateUtils.HOUR_IN_MILLIS) {
            HttpChannel channel = new HttpChannel();
            channel.setListener(new HttpListener() {
                @Override
                public void onHttpEvent(HttpTask task, int event, Object obj) {
                    // Only event 5 with non-null data is handled. The timestamp is saved only
                    // then, so failed requests are retried on the next call.
                    if (event == 5) {
                        if (obj != null) {
                            // The timestamp is stored before parsing, so a malformed response
                            // still holds off the next fetch for 12 hours.
                            SPHelper.getInstance().setLong("circle_update_time" + bookProvider.getBookItem().mBookID, now);
                            String jsonData = (String) obj;
                            try {
                                JSONObject jsonObject = new JSONObject(jsonData);
                                int count = jsonObject.optInt("recentCount");
                                SPHelper.getInstance().setInt("circle_recent_count" + bookProvider.getBookItem().mBookID, count);
                                if (bookProvider != null) {
                                    if (bookProvider instanceof ChapterDiscussionBook) {
                                        JSONArray array = jsonObject.optJSONArray("chapterDiscussion");
                                        // The chapter-end text comes from the first discussion
                                        // entry. A missing or empty array clears the stored text
                                        // to null.
                                        if (array != null && array.length() > 0) {
                                            JSONObject json = (JSONObject) array.get(0);
                                            if (json != null) {
                                                String text = json.optString("text");
                                                SPHelper.getInstance().setString("circle_read_chap_end_text", text);
                                            } else {
                                                SPHelper.getInstance().setString("circle_read_chap_end_text", null);
                                            }
                                        } else {
                                            SPHelper.getInstance().setString("circle_read_chap_end_text", null);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });
            channel.requestString(URL.appendURLParam(URL.URL_CIRCLE_RECENT_COUNT + "&bid=" + bookProvider.getBookItem().mBookID));
        }
    }

    private final void stopAutoScroll() {
        layoutCore.onStopAutoScroll();
    }

    public static FragmentPresenter getPresenter4(BookBrowserFragment brief) {
        return brief.mPresenter;
    }

    public static int setPageTurnMode(BookBrowserFragment brief, int ideaBtnState) {
        brief.ideaDialogState = ideaBtnState;
        return ideaBtnState;
    }

    public static boolean isDrawSearchHighlight(BookBrowserFragment brief) {
        return brief.footerAdShown;
    }

    public static MotionEvent setLastMotionEvent(BookBrowserFragment brief, MotionEvent evt) {
        brief.downEvent = evt;
        return evt;
    }

    public static void invokeReleaseResources(BookBrowserFragment brief) {
        brief.releaseResources();
    }

}
