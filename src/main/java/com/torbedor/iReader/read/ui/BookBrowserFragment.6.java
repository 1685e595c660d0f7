package com.torbedor.iReader.read.ui;
import android.app.Dialog;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import be.BookPresenter;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.SearchItem;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowReadSearch;
import com.torbedor.report.report.ReportField;
import f9.DrmCompleteListener;
import g9.ChapterDownloadManager;
import ga.Idea;
import pc.PromoConfig;
import app.reader.chapter.BookContext;
import v8.CoverImageLoader;
import vb.ThemeEntry;
import vb.ThemeTagInfo;
import vb.UserStoreConfig;
import vf.ReportHelper;
import wf.BookErrorChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jc.BookmarkPresenter;
import jc.CacheManagerImpl;
import jc.ChapterStateListener;
import jc.PageStateHolder;
import jc.ReaderEventListener;

/**
 * This reader fragment receives engine events, token loading, chapter keyword callbacks and EPUB
 * font switches. The static helpers below give other classes direct access to its fields.
 */
public class BookBrowserFragment extends BaseFragment<BookPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, ReaderEventListener, JNIChapterGraphKeywordCallback {
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public Searcher searcher;
    public IAdView adView;
    public boolean isShowAd;
    public TWSManager twsManager;
    public IAdPosManager adPosManager;
    public boolean isFirstLoad;
    public IAdPosManager pageAdPosManager;
    public CommonWindow commonWindow;
    public BookmarkPresenter bookmarkPresenter;
    public int curPageIndex;
    public IAdPosManager adPosManagerPatch;
    public WindowWebView webWindow;
    public String bookPath;
    public ReadMenu_Bar readMenuBar;
    public PageStateHolder pageStateHolder;
    public ChapterStateListener chapterStateListener;
    public FrameLayout root_layout;
    public boolean drmTimeSynced;
    public boolean bookLoaded;
    public boolean isAutoFlip;
    public boolean isPaused;
    public int pageIndex;
    public float fontScale;
    public boolean isAdLoading;
    public boolean isAdFirstLoadDone;
    public String chapterTitle;
    public DelayedPageRefreshTask delayedTask;
    public String bookPath2;
    public WindowCustomBackgroundTheme backgroundThemeWindow;
    public Activity_BookBrowser_TXT activity;
    public Dialog progressDialog;
    public CacheManagerImpl bottomBarHelper;
    public boolean autoScrolling;
    public BookContext bookProvider;
    public GuideUI guideUI;
    public String lastBid;
    public AbsWindow brightnessWindow;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    /**
     * -1 marks a chapter index that has not been set yet.
     */
    public int currentChapterIndex = -1;
    public int lastChapterIndex3 = -1;
    /**
     * Ads are allowed until setHasSearchResult receives a non-empty link.
     */
    public boolean canShowAd = true;
    public int currentChapter = -1;
    public int lastChapterIndex4 = -1;

    public interface ListLoadCallback {
        void onLoadStart();

        void onFirstPageLoaded(ListView listView, ArrayList<Idea> list);
    }

    public class ChapterCancelListener implements APP.DialogCancelListener {

        @Override
        public void onCancel(Object obj) {
            // obj must be the chapter file name String handed to showProgressDialog, or the cast
            // fails. After cancelling, auto scroll stops and the engine is told the chapter did
            // not arrive.
            ChapterDownloadManager.getInstance().cancel((String) obj);
            layoutCore.onStopAutoScroll();
            layoutCore.notifyDownLoadChapFinish(false);
        }
    }

    public class DelayedPageRefreshTask implements Runnable {

        @Override
        public void run() {
            // This marks the long press as reached on the fragment. It runs only when nothing
            // removed it in time.
            BookBrowserFragment.setLongPressReached(BookBrowserFragment.this, true);
        }
    }

    public static void dispatchStringResult(BookBrowserFragment fragment, String first, String second) {
        fragment.handleStringResult(first, second);
    }

    /**
     * This and the other presenter accessors all return the same mPresenter.
     */
    public static FragmentPresenter obtainPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static FrameLayout getRootLayout(BookBrowserFragment fragment) {
        return fragment.root_layout;
    }

    private void updateIdeaEntrance(ReadMenu_Bar readMenuBar) {
        boolean supportIdeaWrite = layoutCore.isCurtPageSupportWriteIdea();
        // INVISIBLE rather than GONE keeps the entrance's space in the menu bar.
        readMenuBar.setIdeaEntranceVisibility(supportIdeaWrite ? View.VISIBLE : View.INVISIBLE);
        // The guide is only offered for books with a positive book id. It is posted so it runs
        // after the current layout pass.
        if (supportIdeaWrite && bookProvider != null && bookProvider.getBook() != null && bookProvider.getBook().mBookID > 0) {
            root_layout.post(new Runnable() {

                @Override
                public void run() {
                    // The page may change between posting and running, so support is checked again
                    // before showing the guide.
                    if (!layoutCore.isCurtPageSupportWriteIdea()) return;
                    if (GuideUtil.needShowGuide("guide_idea_menu_bottom", 1001)) {
                        if (getGuideUI(BookBrowserFragment.this) == null) {
                            setGuideUI(BookBrowserFragment.this, new GuideUI());
                        }
                        getGuideUI(BookBrowserFragment.this).postShow(getActivity(),
                                getRootLayout(BookBrowserFragment.this), "guide_idea_menu_bottom");
                    }
                }
            });
        }
    }

    private void showReadSearch() {
        // Without a searcher no search window is opened.
        if (searcher == null)
            return;
        final WindowReadSearch wr = new WindowReadSearch(getActivity(), searcher);
        wr.isImmersive = isImmersiveMode();
        wr.mIsScreenPortrait = activity != null && APP.isScreenPortrait;
        wr.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int windowType) {
                if (getBookHelper(BookBrowserFragment.this) != null) {
                    getBookHelper(BookBrowserFragment.this).pause();
                }
                // Reading helpers and duration pause while the search window is open, and resume
                // in onClosed.
                getReadDuration(BookBrowserFragment.this).pause();
            }

            @Override
            public void onClosed(int windowType) {
                // Only closing the search window itself exits the searcher and hides input.
                // Closing any other window still restores the navigation bar and resumes reading.
                if (windowType == wr.getId()) {
                    try {
                        if (getSearcher(BookBrowserFragment.this) != null)
                            getSearcher(BookBrowserFragment.this).exit();
                        wr.hideInput();
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                }
                SystemBarUtil.closeNavigationBar(getActivity());
                if (getBookHelper(BookBrowserFragment.this) != null) {
                    getBookHelper(BookBrowserFragment.this).resume();
                }
                getReadDuration(BookBrowserFragment.this).start();
            }
        });

        mControl.show(800000000, wr);
        // Bottom padding equals the navigation bar height only in immersive mode, and is otherwise
        // 0.
        wr.setContentPadding(wr.isImmersive ? DeviceInfor.getNavigationBarHeight(getActivity()) : 0);
        wr.loadSearchRecord();
        wr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                wr.hideInput();
                SystemBarUtil.closeNavigationBar(getActivity());
                if (getSearcher(BookBrowserFragment.this) != null)
                    getSearcher(BookBrowserFragment.this).exit();
                mControl.dissmiss(wr.getId());
                SearchItem item = (SearchItem) wr.mSearchBaseAdapter.getItem(position);
                if (item != null) {
                    setFloatViewVisible(false);
                    getSearcher(BookBrowserFragment.this).setSelectPosition(position);
                    // Keywords are highlighted before the jump to the result position.
                    layoutCore.enterSearchHighlight(getSearcher(BookBrowserFragment.this).getSearchKeywords());
                    bookProvider.jumpToPosition(item.mSearchPositionS);
                    syncStatusBar(BookBrowserFragment.this);
                }
            }
        });
    }

    /**
     * The id is returned so the call can be used inline while it is also stored as lastBid.
     */
    public static String storeBookId(BookBrowserFragment fragment, String bookId) {
        fragment.lastBid = bookId;
        return bookId;
    }

    public static void dispatchDrmResult(BookBrowserFragment fragment, DrmResultInfo info) {
        fragment.handleDrmResult(info);
    }

    public static FragmentPresenter fetchPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static FragmentPresenter presenterOf(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static ReadMenu_Bar getReadMenuBar(BookBrowserFragment fragment) {
        return fragment.readMenuBar;
    }

    private void postLongPressTask() {
        if (getHandler() == null) {
            return;
        }
        // The task is created once and reused. That way removeCallbacks in cancelLongPressTask
        // removes the same instance that was posted. Posting twice without cancelling queues it
        // twice.
        if (delayedTask == null) {
            delayedTask = new DelayedPageRefreshTask();
        }
        // The flag is set only if the press lasts the system long-press timeout without a cancel.
        getHandler().postDelayed(delayedTask, ViewConfiguration.getLongPressTimeout());
    }

    private String buildRenameLog(String zip, String chap, boolean beforeRename) {
        StringBuilder builder = new StringBuilder();
        // Paths appear only in the before-rename line. Both lines record hidden, exists, read and
        // write flags for both files, so comparing them shows what the rename changed.
        builder.append(beforeRename ? "Rename Before, " : "Rename After, ");

        File zipFile = new File(zip);

        builder.append("fileZero=");
        builder.append(beforeRename ? zip : "");
        builder.append(", isHidden=");
        builder.append(zipFile.isHidden());
        builder.append(", exists=");
        builder.append(zipFile.exists());
        builder.append(", canRead=");
        builder.append(zipFile.canRead());
        builder.append(", canWrite=");
        builder.append(zipFile.canWrite());

        File chapFile = new File(chap);
        builder.append(" ； fileNew=");
        builder.append(beforeRename ? chap : "");
        builder.append(", isHidden=");
        builder.append(chapFile.isHidden());
        builder.append(", exists=");
        builder.append(chapFile.exists());
        builder.append(", canRead=");
        builder.append(chapFile.canRead());
        builder.append(", canWrite=");
        builder.append(chapFile.canWrite());

        return builder.toString();
    }

    private boolean isImmersiveMode() {
        return ConfigMgr.getInstance().getReadConfig().isImmersive();
    }

    private final void loadChapter(int bookId, int chapteIndex, boolean pre) {
        if (isSpecialBook()) {
            turnSerializedChapter(bookId, chapteIndex, pre, null);
        } else {
            String fileName = PATH.getChapPathName(bookId, chapteIndex);
            if (FILE.isExist(fileName)) {
                ZLError errCode = new ZLError();
                boolean appendChap = layoutCore.appendChap(fileName, bookProvider.getBook().mType, errCode);
                // The engine is told whether the append worked before any reporting. The early
                // return for code 205 below still leaves it informed.
                layoutCore.notifyDownLoadChapFinish(appendChap);
                if (BookErrorChecker.shouldReport(bookPath) && !appendChap) {
                    // Failures with code 205 return here and are never reported.
                    if (errCode.code == 205) {
                        return;
                    }

                    ArrayMap<String, String> extraInfoMap = new ArrayMap<>();
                    extraInfoMap.put("book_id", getBookId());
                    extraInfoMap.put("bookPath", bookPath);
                    // When a sibling file with an ".error" suffix exists, the report points at it
                    // instead of the chapter file.
                    extraInfoMap.put("chapPath", FILE.isExist(fileName + ".error") ? (fileName + ".error") : fileName);
                    extraInfoMap.put("scene_reason_code", String.valueOf(errCode.code));

                    extraInfoMap.put("error_msg", "on " + "onJNIEventDownChapByTurn" + "::" + errCode.toString());
                    extraInfoMap.put("scene_reason", String.valueOf(4));

                    ReportHelper.report(ReportField.OPEN_BOOK, extraInfoMap);
                }
            } else {
                // pageIndex keeps the requested chapter while it downloads. Any pending download
                // for the same file is cancelled first, so only one request runs.
                pageIndex = chapteIndex;
                ChapterDownloadManager.getInstance().cancel(fileName);
                ChapterDownloadManager.getInstance().download(bookId, chapteIndex, 0);
                // fileName is passed as the dialog's cancel argument. ChapterCancelListener casts
                // it back to String to cancel this download.
                showProgressDialog(APP.getString(com.syhzx.wyxiaoshuo.R.string.tip_book_chap_loading),
                        new ChapterCancelListener(), fileName);
            }
        }
    }

    private void bindListFooter(final ListView listView, final View footerView, final ListLoadCallback callback) {
        // The failure state is shown only when the list already has a footer. Tapping retry
        // restarts loading, or hides the footer when no callback was given.
        if (listView.getFooterViewsCount() > 0) {
            footerView.findViewById(com.syhzx.wyxiaoshuo.R.id.idea_list_view_foot_loading_img).setVisibility(View.INVISIBLE);
            TextView txtView = (TextView) footerView.findViewById(com.syhzx.wyxiaoshuo.R.id.idea_list_view_foot_fail_txt);
            txtView.setVisibility(View.VISIBLE);
            txtView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onLoadStart();
                    } else {
                        footerView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void setHasSearchResult(String link, String title, boolean hasResult) {
        // Title and link are kept even when the link is empty.
        chapterTitle = title;
        bookPath2 = link;
        // ads are shown only when there is no link
        canShowAd = TextUtils.isEmpty(link);
    }

    public static Dialog getProgressDialog(BookBrowserFragment fragment) {
        return fragment.progressDialog;
    }

    public static void dispatchCodeMessage(BookBrowserFragment fragment, int code, String message) {
        fragment.onCodeMessage(code, message);
    }

    public static FragmentPresenter currentPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static boolean checkSpecialBook(BookBrowserFragment fragment) {
        return fragment.isSpecialBook();
    }

    public static ReadMenu_Bar setReadMenuBar(BookBrowserFragment fragment, ReadMenu_Bar bar) {
        fragment.readMenuBar = bar;
        return bar;
    }

    private void cacheRecommendCovers(ChapterRec.LocalBookRecommendBean book) {
        if (book == null) {
            return;
        }

        List<ChapterRec.LocalBookRecommendBean.BooksBean> bookList = book.getBooks();
        // A null book list caches nothing. Each cover is cached under a path derived from its own
        // URL.
        if (bookList != null) {
            for (int i = 0; i < bookList.size(); i++) {
                CoverImageLoader.cache(bookList.get(i).getUrlCover(), CoverImageLoader.getCachePath(bookList.get(i).getUrlCover()));
            }
        }
    }

    private boolean isVerticalLayout() {
        // A book with its own layout decides vertical layout. Otherwise the global read config
        // applies.
        if (bookProvider != null && bookProvider.hasCustomLayout()) {
            return bookProvider.isVLayout();
        }

        return ConfigMgr.getInstance().getReadConfig().mIsVLayout;
    }

    private final void downloadDrmTimestamp() {
        LOG.E("LOG", "down DRM TimeStamp");
        // A net type of -1 skips the download and checks against the time in memory, with the
        // reason recorded in the string.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            checkMemTimeAndSync(null, "NET_TYPE_INVALID=true");
            return;
        }
        // Once the time is synced, no new download is made. The tip and the handler message stand
        // in for the result.
        if (drmTimeSynced) {
            showTip(7);
            getHandler().sendEmptyMessage(406);
        } else {
            DRMHelper dRM = new DRMHelper();
            dRM.setCallback(new DrmCompleteListener() {
                @Override
                public void onError(final String result) {
                    // Both DRM callbacks move onto the UI thread before they touch fragment state.
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty error is dropped without any memory-time check.
                            if (TextUtils.isEmpty(result)) {
                                return;
                            }
                            String error = result;
                            // Long error text is cut to its first 500 characters before it goes
                            // into the reason string. An 800-character result keeps characters 0
                            // to 499.
                            if (error != null && error.length() > 500) {
                                error = error.substring(0, 500);
                            }
                            checkMemTimeAndSync(null, "onError=" + error);
                        }
                    });
                }

                @Override
                public void onComplete(final String time) {
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // drmTimeSynced takes whatever checkMemTimeAndSync returns. A failed
                            // check leaves it false, so the next call downloads again. onError
                            // never sets it.
                            setDrmTimeSynced(BookBrowserFragment.this, checkMemTimeAndSync(time, "onComplete"));
                        }
                    });
                }
            });
            dRM.download();
        }

    }

    private void cancelLongPressTask() {
        if (getHandler() == null) {
            return;
        }
        getHandler().removeCallbacks(delayedTask);
    }

    private void showBackgroundTheme() {
        // The guide message is sent at most when the guide is still due, before the window is
        // shown.
        if (GuideUtil.needShowGuide("guideOld19")) {
            Message message = Message.obtain();
            message.what = 910034;
            APP.sendMessage(message);
        }
        backgroundThemeWindow = new WindowCustomBackgroundTheme(getActivity().getApplicationContext());
        backgroundThemeWindow.setOnViewClickListener(new WindowCustomBackgroundTheme.OnViewClickListener() {
            @Override
            public void onItemClick(View ivSelect, int pos, ThemeEntry theme) {
                WindowReadFont font = (WindowReadFont) mControl.getWindow(900000001);
                if (font != null)
                    font.changeThemeSelected(theme);
                configChanger.themeTo(theme.name);
                // Positions other than 1 and 2 only change the theme name.
                switch (pos) {
                    case 1:
                        // Here the tag must be an Integer color, or unboxing fails.
                        int color = (int) ivSelect.getTag();
                        configChanger.fontColorTo(color);

                        ArrayMap<String, String> arg = new ArrayMap<>();
                        arg.put("ztys", String.valueOf(color));
                        BEvent.event("bkmu060301", arg);
                        // After a style change the chapter fee item and patch item are reloaded
                        // and the display refreshed, so the page redraws in the new style.
                        reloadChapterFee(-2);
                        layoutCore.reloadChapterPatchItem(false);
                        refreshDisplayState(BookBrowserFragment.this);
                        break;
                    case 2: {
                        // Theme names starting with "theme_bg_yejian" switch to night mode. Any
                        // other theme switches back to day mode and records the current theme.
                        if (theme.name.startsWith("theme_bg_yejian")) {
                            // 切换夜间模式
                            ConfigMgr.getInstance().getReadConfig().changeReadNight(theme.name);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
                        } else {
                            // 切换白天模式
                            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                        }
                        Object tag = ivSelect.getTag();
                        // The tag is an Integer for plain colors and otherwise must be a
                        // ThemeTagInfo carrying an image path.
                        if (tag instanceof Integer) {
                            int clr = (Integer) tag;
                            configChanger.bgColorTo(clr);
                        } else {
                            ThemeTagInfo info = (ThemeTagInfo) ivSelect.getTag();
                            configChanger.useBgImg(true);
                            configChanger.bgImgTo(info.bgImagePath);
                        }
                        reloadChapterFee(-2);
                        layoutCore.reloadChapterPatchItem(false);
                        refreshDisplayState(BookBrowserFragment.this);
                        break;
                    }
                }
            }

            @Override
            public void onViewClick(View ivSelect, int viewType, ThemeEntry theme) {
                switch (viewType) {
                    case 4:
                        configChanger.themeTo(theme.name);
                        if (theme.name.startsWith("theme_bg_yejian")) {
                            // 切换夜间模式
                            ConfigMgr.getInstance().getReadConfig().changeReadNight(theme.name);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
                        } else {
                            // 切换白天模式
                            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                        }
                        reloadChapterFee(-2);

                        // This restores the user's stored style. A stored background image wins
                        // over the stored background color, and the stored font color is always
                        // applied.
                        UserStoreConfig config = ConfigMgr.getInstance().getConfig_UserStore();
                        if (config.useBgImg) {
                            configChanger.useBgImg(true);
                            configChanger.bgImgTo(config.bgImg);
                        } else {
                            configChanger.bgColorTo(config.bgColor);
                        }
                        configChanger.fontColorTo(config.fontColor);
                        // 刷新WindowReadFont选中态
                        WindowReadFont font = (WindowReadFont) mControl.getWindow(900000001);
                        if (font != null)
                            font.changeThemeSelected(theme);
                        APP.showToast("设置成功");
                        // 报点
                        EventMapData data = new EventMapData();
                        data.page_type = "reading";
                        data.page_name = "书籍阅读页";
                        data.page_key = getBookId();
                        data.cli_res_type = "recovery";
                        data.block_type = "background";
                        data.block_name = "自定义背景";
                        Util.clickEvent(data);
                        break;
                    case 3:
                        BEvent.event("bkmu_bkg");
                        getHandler().removeCallbacks(getPendingRunnable(BookBrowserFragment.this));
                        // Removing before posting collapses repeated taps within 200 ms into a
                        // single run of the pending runnable.
                        getHandler().postDelayed(getPendingRunnable(BookBrowserFragment.this), 200L);
                        // 报点:点击自定义背景
                        data = new EventMapData();
                        data.page_type = "reading";
                        data.page_name = "书籍阅读页";
                        data.page_key = getBookId();
                        data.cli_res_type = "image";
                        data.block_type = "background";
                        data.block_name = "自定义背景";
                        Util.clickEvent(data);
                        break;
                    default:
                        break;
                }

            }
        });
        // The window gets orientation, immersive mode and both chapter indices, which start at -1
        // until set.
        backgroundThemeWindow.setWindowInfo(APP.isScreenPortrait, isImmersiveMode(), currentChapterIndex, lastChapterIndex3);
        mControl.show(900000002, backgroundThemeWindow);
    }

    public static Dialog setProgressDialog(BookBrowserFragment fragment, Dialog dialog) {
        fragment.progressDialog = dialog;
        return dialog;
    }

    public static boolean dispatchMemTimeCheck(BookBrowserFragment fragment, String time, String reason) {
        return fragment.checkMemTimeAndSync(time, reason);
    }

    public static FragmentPresenter accessPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static CacheManagerImpl getBottomBarHelper(BookBrowserFragment fragment) {
        return fragment.bottomBarHelper;
    }

    public static boolean isAutoScrolling(BookBrowserFragment fragment) {
        return fragment.autoScrolling;
    }

    // expire time is in seconds
    private boolean isPromoActive() {
        // Dividing by 1000 turns milliseconds into whole seconds so they compare with expireTime.
        // For example, 5,999 ms becomes 5 s, which is still active when expireTime is 6. Equality
        // already counts as expired. The earlier checks short-circuit, so getPromoInfo() is
        // reached only when promos are enabled and the screen is portrait.
        return PromoConfig.isEnabled() && mPresenter.isPromoEnabled() && APP.isScreenPortrait
                && System.currentTimeMillis() / 1000L < mPresenter.getPromoInfo().expireTime;
    }
}
