package com.torbedor.iReader.read.ui;
import android.content.BroadcastReceiver;
import android.graphics.Rect;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import presenter.BookPresenter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.VIPBookToastView;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowControl;

import idea.IdeaNoteManager;
import java.util.HashMap;
import java.util.Map;
import listener.ReaderEventListener;

import download.DownloadRecords;
import download.QrDownloadManager;
import chappack.ChapPackKeys;
import prefs.SPHelper;

import util.StringUtils;

import app.reader.chapter.BookContext;
import app.reader.chapter.LocalBookController;
import ad.AdCloseHelper;

public class BookBrowserFragment extends BaseFragment<BookPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReaderEventListener, JNIChapterGraphKeywordCallback {
    public Activity_BookBrowser_TXT activity;
    public BookContext bookProvider;
    public LayoutCore layoutCore;
    public AdCloseHelper adCloseHelper;
    public JNINavigationCallback navigationCallback;
    public View contentView;
    public SystemBarTintManager systemBarTintManager;
    public CommonWindow commonWindow;
    public WindowWebView webWindow;
    public IdeaNoteManager ideaManager;
    public String bookId, bookId2;
    public ReadMenu_Bar readMenuBar;
    public boolean bookmarkAdded;
    public BroadcastReceiver receiver;
    public int currentChapterIndex = -1;
    public MotionEvent downEvent = null;
    public VIPBookToastView vipToastView;
    public boolean aiReading;
    public boolean adLoading;
    public boolean isTtsActive;
    public boolean isMenuShowing;
    public String adInsertPageKey = "ad_insert_page_new";
    public boolean isChapterLoaded;
    public boolean readingPaused;
    public int selectedIndex = -1;

    private final void logVisibility(boolean visibility) {
        LOG.E("LOG", "setVisibility:" + visibility);
    }

    private void onMultiWindowChanged() {
        // Nothing is adjusted unless a window is currently showing.
        if (mControl == null || !mControl.hasShowWindow()) {
            return;
        }
        mControl.resetByMultiWindow(isImmersiveMode());
        mControl.onMultiWindowModeChanged(APP.isInMultiWindowMode);
        // When the config hides the system bar, it is re-enabled while a window is shown. The bar
        // gets the fixed header height outside multi-window mode and computed padding inside it.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && readMenuBar != null) {
            SystemBarUtil.setSystemBarEnabled(systemBarTintManager, true);
            activity.showSystemStatusBar();
            if (!APP.isInMultiWindowMode) {
                readMenuBar.setBarPadding(IMenu.MENU_HEAD_HEI);
            } else {
                applyBarPadding(readMenuBar);
            }
        }
    }

    private void checkAndDownloadChapPack(){
        if (isSpecialBook() && adLoading && bookProvider != null) {
            String chapPackKey = ChapPackKeys.chapPackKey(getBookKey());
            // If a record exists for either the chapter-pack key or the key-pack key, nothing is
            // started, so the same book is never queued twice.
            if (DownloadRecords.getInstance().find(chapPackKey) != null)
                return;// a record for this key already exists
            String keyPackKey = ChapPackKeys.keyPackKey(getBookKey());
            if (DownloadRecords.getInstance().find(keyPackKey) != null)
                return;// a record for this key already exists

            int startIndex;
            // This finds the first missing chapter at or after the current one. If none is
            // missing, it stops at the chapter count. Example: current index 4, chapters 4 and 5
            // present, 6 missing: the loop stops at 6 and the fee info gets 7.
            for (startIndex = bookProvider.getChapterIndex(); startIndex < bookProvider.getChapterCount()
                    && !((LocalBookController) bookProvider).isChapterMissing(startIndex); startIndex++) {
            }
            // the fee info counts chapters from 1
            startIndex++;

            ChapPackFeeInfo info = new ChapPackFeeInfo();
            info.bookId = getBookId();
            info.bookName = getBookName();
            info.startIndex = startIndex;

            String url = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + getBookKey());
            QrDownloadManager.getInstance().startDownload(1, url, info, getPageDecorator(), getPageLayerProvider());
        }
    }

    private void clearRelationFlags(int type) {
        // Each type resets the flags of the other two modes. Type 0 resets all four, including the
        // plain "bookRelation" flag, and any other value changes nothing. Keys are suffixed with
        // bookId2.
        if (type == 3) {
            SPHelper.getInstance().setInt("bookRelation_player" + bookId2, 0);
            SPHelper.getInstance().setInt("bookRelation_AI" + bookId2, 0);
        } else if (type == 2) {
            SPHelper.getInstance().setInt("bookRelation_player" + bookId2, 0);
            SPHelper.getInstance().setInt("bookRelation_tts" + bookId2, 0);
        } else if (type == 1) {
            SPHelper.getInstance().setInt("bookRelation_AI" + bookId2, 0);
            SPHelper.getInstance().setInt("bookRelation_tts" + bookId2, 0);
        } else if (type == 0) {
            SPHelper.getInstance().setInt("bookRelation" + bookId2, 0);
            SPHelper.getInstance().setInt("bookRelation_player" + bookId2, 0);
            SPHelper.getInstance().setInt("bookRelation_AI" + bookId2, 0);
            SPHelper.getInstance().setInt("bookRelation_tts" + bookId2, 0);
        }
    }

    private void showTtsPopup() {
        runAfterAdCheck(new Runnable() {
            @Override
            public void run() {
                // Order matters. Paused reading resumes directly. Next, in AI reading a stored AI
                // flag of at least 2 skips the window. Then an inactive TTS always shows the
                // window. Otherwise the player flag decides. These keys are built from the book
                // path.
                if (isReadingPaused(BookBrowserFragment.this)) {
                    startListenDirect(BookBrowserFragment.this);
                } else {
                    if (aiReading) {
                        String bookPath = getBookPath(BookBrowserFragment.this);
                        if (SPHelper.getInstance().getInt("bookRelation_AI" + bookPath, 0) >= 2) {
                            // In language mode 1, listening starts directly; any other mode starts
                            // reading at the current chapter.
                            if (layoutCore.getLanguageMode() == 1) {
                                startListenDirect(BookBrowserFragment.this);
                            } else {
                                startTwsReading(getCurrentChapterId(), 1);
                            }
                            return;
                        }
                    }
                    if (!isTtsActive) {
                        showListenWindow(BookBrowserFragment.this);
                        return;
                    }
                    String bookPath = getBookPath(BookBrowserFragment.this);
                    if (SPHelper.getInstance().getInt("bookRelation_player" + bookPath, 0) >= 2) {
                        if (layoutCore.getLanguageMode() == 1) {
                            startListenDirect(BookBrowserFragment.this);
                        } else {
                            startTwsReading(getCurrentChapterId(), 1);
                        }
                    } else {
                        showListenWindow(BookBrowserFragment.this);
                    }
                }
            }
        });
        // Every failure in the analytics event is swallowed, so it cannot affect the popup
        // scheduled above.
        try {
            EventMapData mapData = new EventMapData();
            mapData.page_type = "reading";
            mapData.page_name = bookProvider.getBookItem().mName;
            mapData.page_key = bookId2;
            mapData.cli_res_type = "treader";
            mapData.cli_res_name = "\u771f\u4eba\u6717\u8bfb";
            mapData.block_type = "window";
            mapData.block_name = "tts\u5f39\u7a97";
            Map ext = new HashMap<>();
            // Records whether TTS was active at the moment of the click.
            ext.put("read_listen", isTtsActive ? "1" : "0");
            mapData.ext = ext;
            Util.clickEvent(mapData);
        } catch (Throwable e) {
        }
    }

    /**
     * Static forwarders take the fragment as an explicit argument.
     */
    public static void callApplyDisplayState(BookBrowserFragment fragment, boolean first, boolean second) {
        fragment.applyDisplayState(first, second);
    }

    public static void callResetView(BookBrowserFragment fragment) {
        fragment.resetView();
    }

    public static CommonWindow getCommonWindowOf(BookBrowserFragment fragment) {
        return fragment.commonWindow;
    }

    public static void callHandleSwitch(BookBrowserFragment fragment, boolean enabled) {
        fragment.handleSwitch(enabled);
    }

    public static void callSetupMenuBar(BookBrowserFragment fragment, ReadMenu_Bar bar) {
        fragment.setupMenuBar(bar);
    }

    private void updateInfobar() {
        // The infobar is only touched while no menu is shown.
        if (mControl == null || !mControl.hasShowMenu()) {
            // Auto scroll hides the infobar and returns before infobarRequested is set.
            if (ConfigMgr.getInstance().getReadConfig().mEnableAutoScroll) {
                mPresenter.hideInfobar();
                return;
            }
            mPresenter.infobarRequested = true;
            // The infobar needs both the config switch and canShowTopInfobar(); otherwise it is
            // hidden.
            if (ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar && canShowTopInfobar()) {
                mPresenter.showInfobar();
                mPresenter.setInfobarText(getChapterName(), getBookName());
            } else {
                mPresenter.hideInfobar();
            }
        }
    }

    private void onChapPackFeeResult(Message msg) {
        if (!isSpecialBook())
            return;
        if (msg.obj == null || !(msg.obj instanceof ChapPackFeeInfo))
            return;

        ChapPackFeeInfo result = (ChapPackFeeInfo) msg.obj;

        // A result whose start is past its end covers no chapters, so the purchase is reported as
        // failed. The chapter is reloaded only when the catalog is non-empty and the start still
        // falls inside it.
        if (result.startIndex > result.endIndex) {
            APP.showToast(APP.getResources().getString(com.syhzx.wyxiaoshuo.R.string.chap_download_buy_fail));

            int maxCatalog = layoutCore.getCatalogCount();
            if (maxCatalog > 0 && result.startIndex <= maxCatalog) {
                WindowControl wc = mControl;
                if (wc != null && mControl.isShowing(900000008)) {
                    mControl.dissmiss(900000008);
                }
                reloadChapter(0, true);
            }
            return;
        }

        // true only when no chapter in the listed "start-end" ranges is still missing
        boolean isCurrentChapDownloaded = false;
        if (StringUtils.isEmpty(result.assetInfo) == false) {
            try {
                boolean hasMissing = false;
                // assetInfo is a comma-separated list of 1-based "start-end" ranges. An entry
                // without exactly one dash is skipped, and so is a range ending before
                // result.startIndex. The range start is raised to result.startIndex, and i - 1
                // turns it into a 0-based chapter index. Example: "1-3,5-8" with startIndex 6
                // skips 1-3 and checks indices 5 to 7.
                String[] separator = result.assetInfo.split(",");
                search:
                for (String asset : separator) {
                    String[] startEnd = asset.split("-");
                    if (startEnd.length == 2) {
                        int endIndex = Integer.parseInt(startEnd[1].trim());
                        if (endIndex >= result.startIndex) {
                            int startIndex = Integer.parseInt(startEnd[0].trim());

                            if (startIndex <= endIndex) {
                                startIndex = startIndex > result.startIndex ? startIndex : result.startIndex;
                                for (int i = startIndex; i <= endIndex; i++) {
                                    if (((LocalBookController) bookProvider).isChapterMissing(i - 1)) {
                                        hasMissing = true;
                                        break search;
                                    }
                                }
                            }

                            if (hasMissing)
                                break search;
                        }
                    }

                }
                // This is reached only if parsing finished. A malformed number leaves the flag
                // false, and so does an empty assetInfo, so both lead to a new download.
                isCurrentChapDownloaded = !hasMissing;
            } catch (Exception e) {
            }

        }

        if (isCurrentChapDownloaded) {
            WindowControl wc = mControl;
            if (wc != null && mControl.isShowing(900000008)) {
                mControl.dissmiss(900000008);
            }
            reloadChapter(0, true);
        } else {
            // The fee result is passed back unchanged, with an empty URL.
            QrDownloadManager.getInstance().startDownload(1, "", result, getPageDecorator(), getPageLayerProvider());
        }

    }

    private boolean isPastLastChapter() {
        // Chapter ids at or beyond the catalog count are treated as past the end. With an empty
        // catalog this holds for any non-negative id.
        return layoutCore.getCatalogCount() <= getCurrentChapterId();
    }

    private final void onMessageStrs(JNIMessageStrs messageStrs, Rect pageRect) {
        showTaggingView(messageStrs.str1, pageRect);
    }

    public static View getContentViewOf(BookBrowserFragment fragment) {
        return fragment.contentView;
    }

    public static void callRefreshLayout(BookBrowserFragment fragment) {
        fragment.refreshLayout();
    }

    public static WindowWebView getWebWindowOf(BookBrowserFragment fragment) {
        return fragment.webWindow;
    }

    public static int getCurrentChapterIndexOf(BookBrowserFragment fragment) {
        return fragment.currentChapterIndex;
    }

    public static boolean isChapterLoadedOf(BookBrowserFragment fragment) {
        return fragment.isChapterLoaded;
    }
}
